/*
 * Editable copy of a button description that keeps a single action and splits its event list into
 * a primary event (the last one) and a set of extra event codes (those before it). Setters change
 * these pieces and the background pairs. applyEdits rebuilds the action's events with the extras
 * first and the primary last, then writes the original background pair back to the button.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class EditorButtonInfo extends ButtonInfo
{
	private ActionInfo action;
	private ActionInfo.Event primaryEvent;
	/**
	 * Because this is an EnumSet, duplicate codes collapse and iteration follows enum declaration
	 * order, not the order in which codes were added.
	 */
	private final EnumSet<EventCode> extraEventCodes = EnumSet.noneOf(EventCode.class);
	private String originalBackgroundUp;
	private String originalBackgroundDown;
	private String editedBackgroundUp;
	private String editedBackgroundDown;
	
	public EditorButtonInfo() 
	{
		action = new ActionInfo();
		mActionList = Arrays.asList(action);
	}

	public EditorButtonInfo(ButtonInfo source) 
	{
		super(source);
    	
		// the last event is the primary event, the ones before it are extra events
		ActionInfo.Event [] events = action.getEvents();
    	if(events != null && events.length > 0) {
    		primaryEvent = events[events.length - 1];
    		for(int i=0;i<events.length - 1;++i)
    			extraEventCodes.add(events[i].eCode);
    	}
    	
		originalBackgroundDown = getBackgroundDown();
		originalBackgroundUp = getBackgroundUp();
		editedBackgroundDown = getBackgroundDown();
		editedBackgroundUp = getBackgroundUp();
	}

	@Override
	protected List<ActionInfo> fromActionList(List<ActionInfo> list) 
	{
		// Keeps at most one action: a list of three gives a one-element list holding a copy of the
		// first, and an empty list gives a new blank action.
		if(list.size() == 0)
			action = new ActionInfo();
		else
			action = new ActionInfo(list.get(0));
    	
    	return Arrays.asList(action);
	}

	public boolean hasExtraEvent(EventCode code)
	{
		return extraEventCodes.contains(code);
	}
	
	public ActionInfo.Event getPrimaryEvent()
	{
		return primaryEvent;
	}
	
	public void setPrimaryEvent(ActionInfo.Event newPrimary)
	{
		primaryEvent = newPrimary;
	}
	
	public void setExtraEvent(EventCode evtCode, boolean enabled)
	{
		if(enabled)
			extraEventCodes.add(evtCode);
		else
			extraEventCodes.remove(evtCode);
	}

	public void setForeground(String resName) 
	{
		this.setForegroundDown(resName);
		this.setForegroundUp(resName);
	}
	
	public void setOriginalBackground(String up, String down) 
	{
		this.originalBackgroundUp = up;
		this.originalBackgroundDown = down;
	}
	
	public void setEditedBackground(String up, String down) 
	{
		this.editedBackgroundUp = up;
		this.editedBackgroundDown = down;
	}
	
	public void applyEdits()
	{
		final List<ActionInfo.Event> newEvents = new ArrayList<ActionInfo.Event>();
		// Only the codes of the extras survive; each is rebuilt with zero for both numeric values.
		for(EventCode code : extraEventCodes)
			newEvents.add(new ActionInfo.Event(code, 0L, 0L));
		
		// The check runs before setEventList, so a missing primary leaves the action's events
		// unchanged.
		if(primaryEvent == null)
			throw new IllegalArgumentException("primary event not set");
		// The primary goes last, matching how the constructor reads it. For example, extras {A, B}
		// and primary P give [A, B, P] when A is declared before B.
		newEvents.add(primaryEvent);
		
		action.setEventList(newEvents.toArray(new ActionInfo.Event[newEvents.size()]));
		
		setBackgroundDown(this.originalBackgroundDown);
		setBackgroundUp(this.originalBackgroundUp);
	}
	
	public ButtonInfo asButtonInfo()
	{
		return (ButtonInfo)this;
	}
}
