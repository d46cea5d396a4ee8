/*
 * Resolves a joystick angle to one of four regions.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.profile.dao.JoystickInfo.Region;

import java.util.EnumSet;

final class FourWayRegions implements JoystickController.RegionResolver {
    @Override
    public EnumSet<Region> regionsForAngle(float angle) {
        final int slice = 4;
        final double PI_S = Math.PI;
        final double logical = angle * slice / PI_S;
        final int idx = ((int) Math.floor((logical + 1) / 2)) % slice;
        // Slices span π/2 around multiples of π/2, and idx*2 takes every other clockwise entry;
        // for example, angle π/2 gives idx 1 and entry 2.
        return EnumSet.of(JoystickController.regionsClockwise[idx*2]);
    }
}
