/*
 * Describes a button widget. On top of the shared widget layout and skin, it adds a toggle flag, a
 * trigger type, a background colour and a default icon name. A new button starts untoggled with
 * trigger DEFAULT. The copy constructor carries over the toggle, trigger and colour after the
 * widget fields.
 */
package com.galsario.remote.xpad.profile.dao;

public class ButtonInfo extends WidgetInfo {
	private static final long serialVersionUID = 1632361791718310855L;
	public static enum TriggerType{
		DOWN, UP, DEFAULT
	}

	public static final String MOUSE_LEFT = "M_LEFT";
	public static final String MOUSE_RIGHT = "M_RIGHT";
	public static final String MOUSE_MIDDLE = "M_MIDDLE";

	private boolean bToggleMode;
	private TriggerType mTrigger;

	private int mBGcolor;

	private String mDefaultIcon;
	
	public ButtonInfo(ButtonInfo info){
		super(info);
		bToggleMode = info.getToggleMode();
		mTrigger = info.getTrigger();
		mBGcolor	= info.getBGColor();
	}
	
	public int getBGColor() {
		return mBGcolor;
	}
	/**
	 * The first time no icon is set, this falls back to the foreground-up drawable and stores that
	 * value. A later setForegroundUp therefore does not change the result unless setDefaultIcon is
	 * called.
	 */
	public String getDefaultIcon() {
		if (mDefaultIcon == null)
		{
			mDefaultIcon = this.getForegroundUp();
		}
		return mDefaultIcon;
	}
	
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BUTTON;
	}


	public boolean getToggleMode() {
		return bToggleMode;
	}
	
	public TriggerType getTrigger() {
		return mTrigger;
	}
	
	public void setBGColor(int color) {
		this.mBGcolor = color;
	}
	
	public void setDefaultIcon(String defaultIcon)
	{
		mDefaultIcon = defaultIcon;
	}
	
	public void setToggle(boolean bToggleMode) {
		this.bToggleMode = bToggleMode;
	}

	public void setTrigger(TriggerType type) {
		mTrigger = type;
	}
	
	public ButtonInfo() {
		bToggleMode = false;
		mTrigger = TriggerType.DEFAULT;
	}
}
