/*
 * Sends the event code as a key down on press and a key up on release, through the session taken
 * once from the host at construction.
 */
package com.galsario.remote.xpad.a;

import com.galsario.remote.session.NativeInputSender;
import com.galsario.remote.xpad.GamepadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

/**
 * Sends press/release key events to the session
 */
public class SessionAction extends Action {

    private final NativeInputSender session;

    private final ActionInfo.Event event;

    public SessionAction(GamepadHost pad, ActionInfo.Event event) {
        this.event = event;
        this.session = pad.getSession();
    }

    @Override
    public void press() {
        this.session.sendKeyDown(event.eCode);
    }

    @Override
    public void release() {
        this.session.sendKeyUp(event.eCode);
    }
}
