/*
 * Describes an on-screen joystick widget. It holds a direction mode, an array of event codes, the
 * drawn pad and nub radii, and the radii limiting where the nub may move and where a touch still
 * counts. Region names the eight compass directions plus UNDEFINE. The copy constructor copies the
 * widget fields first and then these values. The event-code array is taken by reference, so the
 * copy and the source share one array.
 */
package com.galsario.remote.xpad.profile.dao;

public class JoystickInfo extends WidgetInfo {
	private static final long serialVersionUID = 4236476534857841993L;

	public enum Region {
		UNDEFINE, NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST
	};

	public enum JoystickMode {
		P4, P8, P4TO8
	}

	public static final String BG_4W_DEFAULT = "csg_joystick_4way_base_gray";
	public static final String BG_8W_DEFAULT = "csg_joystick_8way_base_gray";
	public static final String BG_4W_BLUE = "csg_joystick_4way_base_blue";
	public static final String BG_8W_BLUE = "csg_joystick_8way_base_blue";
	public static final String FG_DEFAULT = "csg_joystick_nub";

	public EventCode[] eventCodes;
	public JoystickMode eMode;
	public float nub_movable_max_radius;
	public float nub_movable_min_radius;
	public float touch_valid_radius;
	private float pad_radius;
	private float nub_radius;

	public JoystickInfo(JoystickInfo info) {
		super(info);
		eMode = info.getJoystickMode();
		eventCodes = info.getJoystickMapping();
		pad_radius = info.getPadRadius();
		nub_radius = info.getNubRadius();
		nub_movable_max_radius = info.getNubMoveRadiusMax();
		nub_movable_min_radius = info.getNubMoveRadiusMin();
		touch_valid_radius = info.getTouchRadius();
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.JOYSTICK;
	}

	public EventCode[] getJoystickMapping() {
		return eventCodes;
	}

	public JoystickMode getJoystickMode() {
		return eMode;
	}
	
	public float getNubMoveRadiusMax(){
		return nub_movable_max_radius;
	}

	public float getNubMoveRadiusMin() {
		return nub_movable_min_radius;
	}

	public float getNubRadius(){
		return nub_radius;
	}
	
	public float getPadRadius(){
		return pad_radius;
	}
	
	public float getTouchRadius() {
		return touch_valid_radius;
	}
	
	/**
	 * Sets only the drawn sizes; the movement and touch limits are set separately through
	 * setNubMotionRange.
	 */
	public void setAppearance(final float pad, final float nub){
		setPadRadius(pad);
		setNubRadius(nub);
	}
	
	/**
	 * Argument order is min, max, touch, and the values are stored as given with no check that min
	 * does not exceed max.
	 */
	public void setNubMotionRange(final float min, final float max, final float touch){
		nub_movable_min_radius = min;
		nub_movable_max_radius = max;
		touch_valid_radius = touch;
	}

	public void setNubRadius(float nub){
		nub_radius = nub;
	}
	
	public void setPadRadius(float pad){
		pad_radius = pad;
	}
	
	public JoystickInfo() {
	}
}
