/*
 * Holds one action as a region number plus an ordered array of immutable events, each made of an
 * event code and two long data values. The copy constructor duplicates the array but shares the
 * event objects, because an event cannot change once it is built.
 */
package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;

public class ActionInfo implements Serializable {
	private static final long serialVersionUID = -1956676730028335576L;
	public static class Event implements Serializable{
		private static final long serialVersionUID = 1L;
		public final EventCode eCode;
		public final long data1;
		public final long data2;
		
		public Event(EventCode eCode, long data1, long data2){
			this.eCode = eCode;
			this.data1 = data1;
			this.data2 = data2;
		}
		
		public Event(EventCode eCode){
			this.eCode = eCode;
			this.data1 = 0;
			this.data2 = 0;
		}
	}
	 
	private Event[] mEventList;
	private int mRegion;
	
	public ActionInfo() {}
	
	public ActionInfo(ActionInfo actionInfo){
		mRegion = actionInfo.getRegion();
		// Reads through getEvents, so a source with no array first gets an empty one assigned, and
		// the copy then receives an empty clone rather than null.
		mEventList = actionInfo.getEvents().clone();
	}
	
	public ActionInfo(final int region, final Event... events){
		mRegion = region;
		mEventList = events;
	}
	
	public Event[] getEvents(){
		if (null==mEventList){
			mEventList = new Event[0];
		}
		return mEventList;
	}
	
	public int getRegion(){
		return mRegion;
	}
	
	public void setEventList(Event[] events){
		mEventList = events;
	}

	public void setRegion(int nRegionId){
		this.mRegion = nRegionId;
	}
}
