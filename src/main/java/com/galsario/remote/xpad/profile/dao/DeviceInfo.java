/*
 * Base for every input device in a profile: it owns a repeat policy and a list of actions, and
 * each subclass reports which DeviceType it is. The repeat policy object is created once per
 * device and never replaced, so its settings change by writing its fields in place. The copy
 * constructor copies the policy values into the new object and builds a fresh list of copied
 * actions.
 */
package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 4516071707098631440L;
	
	public enum DeviceType {
		BUTTON, JOYSTICK, SCROLLBAR, SCROLLWHEEL, GESTURE, NUMERICKEYPAD, TRACKPOINT
	}
	
	public enum RepeatMode {
		NONE, ALL, DOWN
	}	
	
	public static class RepeatPolicy implements Serializable {
		private static final long serialVersionUID = 1L;
		public RepeatMode eMode;
		public int nInitialDelay;
		public int nRepeatDelay;
		
		/**
		 * Defaults are an initial delay of 200, a repeat delay of 50 and repeat mode NONE.
		 */
		public RepeatPolicy(){
			nInitialDelay = 200;
			nRepeatDelay = 50;
			eMode = RepeatMode.NONE;
		}
		
		public void update(final RepeatPolicy p){
			nInitialDelay = p.nInitialDelay;
			nRepeatDelay = p.nRepeatDelay;
			eMode = p.eMode;
		}
		
		/**
		 * Only a mode other than NONE is checked, and then a repeat delay of 0 throws. For
		 * example, ALL with delays 200 and 0 fails, while NONE with 0 passes. A null mode throws
		 * NullPointerException from the switch.
		 */
		public void validate() {
			switch (eMode) {
			case NONE:
				break;
			default:
				if (nRepeatDelay == 0)
					throw new IllegalArgumentException("validation failed");
			}
		}
	}

	public final RepeatPolicy mRepeat;
	
	public List<ActionInfo> mActionList;
	
    public DeviceInfo(){
        mRepeat = new RepeatPolicy();
    }
	
	public DeviceInfo(DeviceInfo info){
		mRepeat = new RepeatPolicy();
		
		RepeatPolicy p = info.getRepeatPolicy();
		setRepeatPolicy(p.eMode, p.nInitialDelay, p.nRepeatDelay);
		// Reads through getActionList, so a source with no list yields an empty list instead of a
		// null reference.
		mActionList = fromActionList(info.getActionList());
	}
	
	/**
	 * Each ActionInfo is rebuilt with its copy constructor, so the new list shares no action
	 * objects with the source.
	 */
	protected List<ActionInfo> fromActionList(List<ActionInfo> from){
		List<ActionInfo> to = new ArrayList<ActionInfo>(from.size());
		for (ActionInfo a:from){
			to.add(new ActionInfo(a));
		}
		return to;
	}
	/** It is just an empty list, if there is no any action. */
	public List<ActionInfo> getActionList() {
		if (mActionList==null){
			mActionList = new ArrayList<ActionInfo>();
		}
		return mActionList;
	}
	
	public abstract DeviceType getDeviceType();
	
	/**
	 * Returns the live policy, not a copy, so changes made through it affect this device.
	 */
	public RepeatPolicy getRepeatPolicy(){
		return mRepeat;
	}
	
	public void setRepeatPolicy(final RepeatMode eMode, final int nInitialDelay, final int nRepeatDelay){
		mRepeat.eMode = eMode;
		mRepeat.nInitialDelay = nInitialDelay;
		mRepeat.nRepeatDelay = nRepeatDelay;
	}

}
