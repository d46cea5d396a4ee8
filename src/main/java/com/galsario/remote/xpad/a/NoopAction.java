/*
 * Both constructor arguments are ignored, and press, release and moveTo keep Action's empty
 * bodies.
 */
package com.galsario.remote.xpad.a;

import com.galsario.remote.xpad.GamepadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

/**
 * Action that does nothing
 */
public class NoopAction extends Action {

    public NoopAction(GamepadHost pad, ActionInfo.Event event) {
    }

}
