/*
 * Describes a track point, a joystick variant that reports TRACKPOINT and adds its own sensitivity
 * and integer mode. The joystick copy constructor supplies the radii and mapping, and this class
 * then sets the sensitivity and mode. ProfileInfo casts to this class when copying, so these two
 * values survive a profile copy.
 */
package com.galsario.remote.xpad.profile.dao;

public class TrackPointInfo extends JoystickInfo {

	public TrackPointInfo(TrackPointInfo info) {
		super(info);
		eMode = info.getJoystickMode();
		eventCodes = info.getJoystickMapping();
		nub_movable_max_radius = info.getNubMoveRadiusMax();
		nub_movable_min_radius = info.getNubMoveRadiusMin();
		touch_valid_radius = info.getTouchRadius();
		mSensitivity = info.getSensitivity();
		mTpmode = info.getTpmode();
	}

	private static final long serialVersionUID = 4236476534857841993L;
	
	public static final String BG_DEFAUT = "csg_trackpoint_base";
	public static final String FG_DEFAUT = "csg_trackpoint_red";
	public static final String FG_BLUE = "csg_trackpoint_blue";
	/**
	 * Private to this class and read by the copy constructor through getSensitivity.
	 */
	private float mSensitivity;
	private int mTpmode;
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.TRACKPOINT;
	}

	public float getSensitivity() {
		return mSensitivity;
	}
	
	public int getTpmode() {
		return mTpmode;
	}

	public void setSensitivity(float sensitivity) {
		this.mSensitivity = sensitivity;
	}
	
	public void setTpmode(int tpmode) {
		this.mTpmode = tpmode;
	}
	
	public TrackPointInfo(){
	}
}
