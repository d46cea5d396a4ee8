/*
 * Runs one Runnable on press and another on release, both chosen by the event code once setContext
 * supplies the host; the tasks log through the static logger declared here.
 */
package com.galsario.remote.xpad.a;

import com.galsario.remote.xpad.GamepadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that switches to right button based touch on press and back to left button based touch on release.
 */
public class LocalSwitchButtonAction extends Action {

    static final Logger log = LoggerFactory.getLogger("ST-Xpad");

    private final ActionInfo.Event event;

    private Runnable onPress;
    private Runnable onRelease;

    /**
     * The host passed here is not kept; tasks exist only after setContext, so until then press and
     * release do nothing.
     */
    public LocalSwitchButtonAction(GamepadHost pad, ActionInfo.Event event) {
        this.event = event;
    }

    public void setContext(GamepadHost pad) {
        // Only LOCAL_SWITCH_MOUSE_BTN installs tasks; any other code leaves both handlers
        // unchanged, so they stay null unless an earlier call set them.
        switch (event.eCode) {

            case LOCAL_SWITCH_MOUSE_BTN:
                onPress   = new RightButtonSwitchTask(this, pad);
                onRelease = new LeftButtonSwitchTask(this, pad);
                break;

            default:
                break;
        }
    }

    @Override
    public void release() {
        if (onRelease != null) onRelease.run();
    }

    @Override
    public void press() {
        if (onPress != null) onPress.run();
    }

}
