/*
 * Maps each JoystickInfo.JoystickMode ordinal to a case number from 1 to 3. Each constant has its
 * own try, so one missing at run time raises NoSuchFieldError and leaves only its slot at 0.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.profile.dao.JoystickInfo;

class JoystickModeSwitchMap {
    static final int[] $SwitchMap$com$galsario$remote$xpad$profile$dao$JoystickInfo$JoystickMode = new int[JoystickInfo.JoystickMode.values().length];

    static {
        try {
            $SwitchMap$com$galsario$remote$xpad$profile$dao$JoystickInfo$JoystickMode[JoystickInfo.JoystickMode.P4.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$galsario$remote$xpad$profile$dao$JoystickInfo$JoystickMode[JoystickInfo.JoystickMode.P8.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$galsario$remote$xpad$profile$dao$JoystickInfo$JoystickMode[JoystickInfo.JoystickMode.P4TO8.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
