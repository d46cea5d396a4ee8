/*
 * Describes a scroll bar widget with an orientation, a sensitivity and a work type. The copy
 * constructor copies the widget fields and then the orientation and sensitivity.
 */
package com.galsario.remote.xpad.profile.dao;

public class ScrollbarInfo extends WidgetInfo {
	private static final long serialVersionUID = -1985774024224998456L;
	
	public static final String BG_DEFAUT = "csg_scrollbar_gray";
	public static final String FG_DEFAUT = "csg_scrollbar_nub";
	public static final String BG_BLUE = "csg_scrollbar_blue";
	
	/**
	 * Public and without a setter, so callers write it directly.
	 */
	public float mSensitivity;
	public int mWorkType;
	public enum Orientation {
		VERTICAL, HORIZONTAL
	}
	public Orientation eOrientation;

	public ScrollbarInfo(ScrollbarInfo info) {
		super(info);
		eOrientation = info.getOrientation();
		mSensitivity = info.getSensitivity();
	}
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.SCROLLBAR;
	}
	
	public Orientation getOrientation() {
		return eOrientation;
	}

	public float getSensitivity() {
		return mSensitivity;
	}
	
	public ScrollbarInfo(){
	}
}
