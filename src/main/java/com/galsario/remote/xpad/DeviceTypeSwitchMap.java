/*
 * Maps each DeviceInfo.DeviceType ordinal to a fixed case number from 1 to 6, so code can switch
 * on that number whatever the enum's order. The array is sized to the enum's current constant
 * count and filled once in the static block.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.profile.dao.DeviceInfo;

class DeviceTypeSwitchMap {
    static final int[] $SwitchMap$com$galsario$remote$xpad$profile$dao$DeviceInfo$DeviceType = new int[DeviceInfo.DeviceType.values().length];

    static {
        // Each entry has its own try, so a constant missing at run time raises NoSuchFieldError,
        // leaves only its slot at 0 and the other slots are still set.
        try {
            $SwitchMap$com$galsario$remote$xpad$profile$dao$DeviceInfo$DeviceType[DeviceInfo.DeviceType.BUTTON.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$galsario$remote$xpad$profile$dao$DeviceInfo$DeviceType[DeviceInfo.DeviceType.JOYSTICK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$galsario$remote$xpad$profile$dao$DeviceInfo$DeviceType[DeviceInfo.DeviceType.TRACKPOINT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$galsario$remote$xpad$profile$dao$DeviceInfo$DeviceType[DeviceInfo.DeviceType.SCROLLBAR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$galsario$remote$xpad$profile$dao$DeviceInfo$DeviceType[DeviceInfo.DeviceType.SCROLLWHEEL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$galsario$remote$xpad$profile$dao$DeviceInfo$DeviceType[DeviceInfo.DeviceType.NUMERICKEYPAD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
