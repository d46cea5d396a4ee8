/*
 * Gives widgets the Android context, event sink, input session and current profile; GamepadView
 * passes its XpadContext as this host.
 */
package com.galsario.remote.xpad;

import android.content.Context;

import app.gesture.ContextHost;
import com.galsario.remote.session.NativeInputSender;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

public interface GamepadHost {
	Context getContext();
	ContextHost getEventSink();
	NativeInputSender getSession();
	ProfileInfo getProfile();
}
