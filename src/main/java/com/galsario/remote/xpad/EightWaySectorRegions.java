/*
 * Resolves a joystick angle to one of eight sectors; each diagonal sector holds two regions.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.profile.dao.JoystickInfo.Region;

import java.util.ArrayList;
import java.util.EnumSet;

final class EightWaySectorRegions implements JoystickController.RegionResolver {
    /**
     * Indexed by sector from 0, in the order east, east-south, south and round to north-east.
     */
    final ArrayList<EnumSet<Region>> sectors = new ArrayList<EnumSet<Region>>();

    EightWaySectorRegions() {
        sectors.add(EnumSet.of(Region.EAST));
        sectors.add(EnumSet.of(Region.EAST, Region.SOUTH));
        sectors.add(EnumSet.of(Region.SOUTH));
        sectors.add(EnumSet.of(Region.SOUTH, Region.WEST));
        sectors.add(EnumSet.of(Region.WEST));
        sectors.add(EnumSet.of(Region.WEST, Region.NORTH));
        sectors.add(EnumSet.of(Region.NORTH));
        sectors.add(EnumSet.of(Region.NORTH, Region.EAST));
    }

    @Override
    public EnumSet<Region> regionsForAngle(float angle) {
        final int slice = 8;
        final double PI_S = Math.PI;
        final double logical = angle * slice / PI_S;

        final int idx = (int) Math.floor((logical + 1) / 2) % slice;
        // Returns a clone so a caller can change the set without changing the stored sector; for
        // example, angle π/4 gives index 1 and {EAST, SOUTH}.
        return sectors.get(idx).clone();
    }

}
