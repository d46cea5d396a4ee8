/*
 * Turns joystick positions into presses and releases of one action per direction region. The
 * constructor picks a region resolver for the configured mode and builds a repeat-wrapped action
 * for each region in the profile's action list. moveTo maps an offset from the pad centre to a set
 * of regions, then presses newly hit regions and releases those no longer hit. activeRegions
 * carries the pressed set from one call to the next.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.a.Action;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoystickController extends Action {

    private static final Logger logger = LoggerFactory.getLogger("ST-Xpad");

    /**
     * The eight compass regions in the order listed, starting at east.
     */
    static final JoystickInfo.Region[] regionsClockwise = new JoystickInfo.Region[] {
            JoystickInfo.Region.EAST,
            JoystickInfo.Region.SOUTHEAST,
            JoystickInfo.Region.SOUTH,
            JoystickInfo.Region.SOUTHWEST,
            JoystickInfo.Region.WEST,
            JoystickInfo.Region.NORTHWEST,
            JoystickInfo.Region.NORTH,
            JoystickInfo.Region.NORTHEAST
    };


    /**
     * Indexed by Region ordinal. A slot is filled only for a region that appears in the action
     * list.
     */
    private final RepeatScheduler.RepeatingAction regionActions[] = new RepeatScheduler.RepeatingAction[9];
    private final RepeatScheduler actionBinder = RepeatScheduler.getInstance();
    private final RegionResolver regionResolver;
    /**
     * Dead-zone radius: offsets shorter than this activate no region.
     */
    private final float nubMoveRadiusMin;

    /**
     * Resolver instances shared by every controller that uses the same mode.
     */
    private static final RegionResolver mode4To8Resolver = new EightWaySectorRegions();
    private static final RegionResolver mode4Resolver = new FourWayRegions();
    private static final RegionResolver mode8Resolver = new EightWayRegions();
    /**
     * Regions currently pressed; only moveTo changes this set.
     */
    private EnumSet<JoystickInfo.Region> activeRegions = EnumSet.noneOf(JoystickInfo.Region.class);
    private final DeviceInfo.RepeatPolicy repeatPolicy;

    /**
     * Maps an angle in radians, in the range [0, 2π) produced by angleOf, to the regions that
     * should be pressed.
     */
    public interface RegionResolver {
        EnumSet<JoystickInfo.Region> regionsForAngle(float angleRadians);
    }

    private void deactivateRegions(EnumSet<JoystickInfo.Region> _regions) {
        for (JoystickInfo.Region region: _regions) {
            regionActions[region.ordinal()].release();
        }
    }

    public JoystickController(GamepadHost host, final JoystickInfo info) {
        this.repeatPolicy = info.getRepeatPolicy();

        nubMoveRadiusMin = info.getNubMoveRadiusMin();

        // Any mode other than P4, P4TO8 or P8 makes construction fail.
        switch (info.getJoystickMode()) {
            case P4:
                regionResolver = mode4Resolver;
                break;
            case P4TO8:
                regionResolver = mode4To8Resolver;
                break;
            case P8:
                regionResolver = mode8Resolver;
                break;
            default:
                throw new IllegalArgumentException("invalid joystick mode");
        }

        Action.ActionFactory actionFactory = new com.galsario.remote.xpad.ActionFactory(host);

        for (ActionInfo actionInfo: info.getActionList()) {
            // The factory gets no repeat policy: the region's action is wrapped for repeat once, below.
            Action _action = actionFactory.create(ButtonInfo.TriggerType.DEFAULT, actionInfo, new DeviceInfo.RepeatPolicy());
            // getRegion is an index into Region.values(), so the slot used is that region's
            // ordinal. A later action for the same region replaces the earlier one.
            regionActions[JoystickInfo.Region.values()[actionInfo.getRegion()].ordinal()] = actionBinder.wrap(_action, repeatPolicy);
        }
   }


    /**
     * atan2 returns values from -π to π, and negatives are shifted by 2π. For example (0, -1)
     * gives -π/2, which becomes 3π/2.
     */
    private static double angleOf(float x, float y) {
        double angleRadians = Math.atan2(y, x);
        if (angleRadians < 0) {
            angleRadians = angleRadians + (Math.PI * 2);
        }
        return angleRadians;
    }

    @Override
    public void moveTo(float x, float y) {

        final EnumSet<JoystickInfo.Region> regionsToEnable;
        // With a dead zone of 10, an offset of (3, 4) has distance 5, so the target set is empty
        // and every active region is released.
        if (distanceOf(x, y) < nubMoveRadiusMin) {
            regionsToEnable = EnumSet.noneOf(JoystickInfo.Region.class);
        } else {
            regionsToEnable = regionResolver.regionsForAngle((float) angleOf(x, y));
        }

        // release only regions that are no longer hit, press only newly hit ones
        EnumSet<JoystickInfo.Region> regionsToDisable = activeRegions.clone();
        // Example: active is {EAST, NORTHEAST} and the target is {NORTHEAST, NORTH}. To disable is
        // {EAST}, and active shrinks to {NORTHEAST}.
        regionsToDisable.removeAll(regionsToEnable);
        activeRegions.removeAll(regionsToDisable);

        // Continuing the example, the set to enable shrinks to {NORTH}, so a region already held
        // is not pressed again.
        regionsToEnable.removeAll(activeRegions);

        // Releases are sent before presses. Active then ends up as {NORTHEAST, NORTH}.
        deactivateRegions(regionsToDisable);
        activateRegions(regionsToEnable);
        activeRegions.addAll(regionsToEnable);
    }

    private static double distanceOf(float x, float y) {
        return Math.sqrt(x*x + y*y);
    }

    private void activateRegions(EnumSet<JoystickInfo.Region> regionsToEnable) {
        for (JoystickInfo.Region region: regionsToEnable) {
            regionActions[region.ordinal()].press();
        }
    }
}
