package com.galsario.remote.xpad.a;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

/**
 * An action with press and release semantic executed when some button gets pressed or released.
 * The base implementation does nothing.
 */
public class Action {

    /**
     * Creates the action bound to one button from its trigger type, action info and repeat policy.
     */
    public interface ActionFactory {
        Action create(ButtonInfo.TriggerType triggers, ActionInfo actionInfo, DeviceInfo.RepeatPolicy repeat);
    }

    public void press() {
    }

    public void release() {
    }

    /**
     * Empty here; only subclasses that override it respond to movement.
     */
    public void moveTo(float x, float y) {
    }

}
