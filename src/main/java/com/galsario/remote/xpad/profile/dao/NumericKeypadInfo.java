/*
 * Describes a numeric keypad widget, which adds nothing to the shared widget fields beyond
 * reporting NUMERICKEYPAD as its type and naming two background drawables.
 */
package com.galsario.remote.xpad.profile.dao;

public class NumericKeypadInfo extends WidgetInfo {
	private static final long serialVersionUID = -1985774024224998456L;

	public static final String BG_DEFAUT = "csg_numerickeypad_base_gray";
	public static final String BG_BLUE = "csg_numerickeypad_base_blue";

	public NumericKeypadInfo(NumericKeypadInfo info) {
		super(info);
	}
	
	public NumericKeypadInfo(){
	}
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.NUMERICKEYPAD;
	}
}
