/*
 * Holds one profile: a name, title, version and size, plus a list of widgets and a list of other
 * devices. The copy constructor copies the scalar fields. It then rebuilds each widget by
 * switching on its reported DeviceType and calling the matching fromWidget overload, which runs
 * that class's copy constructor. Widgets enter through addDevice, while the device list is
 * reachable only through getDeviceList.
 */
package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileInfo implements Serializable {
	private static final long serialVersionUID = -7949375996323381396L;
	private String mName;
	private float mVersion;
	private String mTitle;
	private int mWidth;
	private int mHeight;
	private ArrayList<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
	private ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	
	public ProfileInfo(ProfileInfo info){
		mTitle = info.getTitle();
		mName = info.getName();
		mVersion = info.getVersion();
		mWidth = info.getWidth();
		mHeight = info.getHeight();
		
		// A widget whose type has no case, for example GESTURE, throws before any later widget is
		// copied.
		for (WidgetInfo w:info.getWidgetList()){
			WidgetInfo newInfo = copyWidget(w);
			if (newInfo!=null){
				this.widgets.add(newInfo);
			}
		}
		
		// copyDevice always throws, so copying a profile whose device list holds any entry fails
		// with IllegalArgumentException. Only profiles with an empty device list can be copied.
		for (DeviceInfo d:info.getDeviceList()){
			copyDevice(d);
		}
	}
	
	/**
	 * The cast fixes which fromWidget overload runs, since overloads are chosen by the static
	 * type. A TRACKPOINT widget, although it is a JoystickInfo, is cast to TrackPointInfo so that
	 * its own copy constructor keeps its sensitivity and mode. An object whose reported type does
	 * not match its class throws ClassCastException.
	 */
	private WidgetInfo copyWidget(WidgetInfo w){
		switch (w.getDeviceType()){
		case BUTTON: 		return fromWidget((ButtonInfo)w);
		case JOYSTICK:		return fromWidget((JoystickInfo)w);
		case SCROLLBAR:		return fromWidget((ScrollbarInfo)w);
		case SCROLLWHEEL:	return fromWidget((ScrollWheelInfo)w);
		case NUMERICKEYPAD: return fromWidget((NumericKeypadInfo)w);
		case TRACKPOINT:	return fromWidget((TrackPointInfo)w);
		default: throw new IllegalArgumentException("invalid widget: "+w);
		}
	}
	
	/** Non-widget devices cannot be copied. */
	private DeviceInfo copyDevice(DeviceInfo d){
		throw new IllegalArgumentException("invalid device: "+d);
	}
	
	/**
	 * Only WidgetInfo instances are stored; any other device is dropped without notice, and the
	 * device list is not touched here.
	 */
	public void addDevice(DeviceInfo device){
		if (device instanceof WidgetInfo){
			widgets.add((WidgetInfo)device);
		}
	}
	
	public void clearContent(){
		widgets.clear();
		devices.clear();
	}
	
	/**
	 * Protected, so a subclass can override any overload to return its own copy.
	 */
	protected ButtonInfo fromWidget(ButtonInfo from){
		return new ButtonInfo(from);
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public List<DeviceInfo>getDeviceList(){
		return devices;
	}
	public int getHeight(){
		return mHeight;
	}
	public String getName(){
		return mName;
	}
	public String getTitle() {
		return mTitle;
	}
	public float getVersion() {
		return mVersion;
	}
	public List<WidgetInfo>getWidgetList(){
		return widgets;
	}
	public int getWidth(){
		return mWidth;
	}

	public void setHeight(int nHeight){
		this.mHeight = nHeight;
	}

	public void setName(String profileName){
		mName = profileName;
	}
	public void setTitle(String title){
		this.mTitle = title;
	}
	public void setVersion(float mVersion){
		this.mVersion = mVersion;
	}
	public void setWidth(int nWidth) {
		this.mWidth = nWidth;
	}
	
	protected ScrollbarInfo fromWidget(ScrollbarInfo from){
		return new ScrollbarInfo(from);
	}
		
	protected ScrollWheelInfo fromWidget(ScrollWheelInfo from){
		return new ScrollWheelInfo(from);
	}
	
	protected JoystickInfo fromWidget(JoystickInfo from){
		return new JoystickInfo(from);
	}
	
	protected NumericKeypadInfo fromWidget(NumericKeypadInfo from){
		return new NumericKeypadInfo(from);
	}
	
	protected TrackPointInfo fromWidget(TrackPointInfo from){
		return new TrackPointInfo(from);
	}
	
	public ProfileInfo() {
	}
	
	public ProfileInfo(int nWidth, int nHeight) {
		this.mWidth = nWidth;
		this.mHeight = nHeight;
	}
}
