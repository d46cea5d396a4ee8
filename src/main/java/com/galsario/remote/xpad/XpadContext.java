/*
 * Gives gamepad widgets the Android context, a NativeInputSender created along with this object,
 * and the current profile. The profile stays null until setProfile is called. Widget layout reads
 * its width and height, so it must be set before widgets lay out.
 */
package com.galsario.remote.xpad;

import android.content.Context;

import app.gesture.ContextHost;
import com.galsario.remote.session.NativeInputSender;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

public class XpadContext implements GamepadHost {

  private final Context context;
  private final NativeInputSender session = new NativeInputSender();
  private ContextHost host;
  private ProfileInfo profile;

  public XpadContext(Context context) {
    this.context = context;
  }

  @Override
  public ProfileInfo getProfile() {
    return profile;
  }

  @Override
  public ContextHost getEventSink() {
    return host;
  }

  @Override
  public NativeInputSender getSession() {
    return session;
  }

  @Override
  public Context getContext() {
    return context;
  }

  public void setProfile(ProfileInfo profile) {
    this.profile = profile;
  }

}
