/*
 * Editable joystick description: setEventCodes keeps one single-event action per direction in step
 * with the given codes, and setMode sets the mode field directly.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;

import java.util.List;

public class EditorJoystickInfo extends JoystickInfo
{
	/**
	 * Index i of the codes array pairs with the i-th action, built in this order with each
	 * region's ordinal as its id.
	 */
	private static final Region regionOrder[] = new Region[] 
	{ 
		JoystickInfo.Region.NORTH, 
		JoystickInfo.Region.EAST, 
		JoystickInfo.Region.SOUTH, 
		JoystickInfo.Region.WEST 
	};
	
	public EditorJoystickInfo()
    {
	}
	
	public EditorJoystickInfo(JoystickInfo source) 
	{
		super(source);
    }

	public void setEventCodes(EventCode[] codes)
	{
		// A null array or one with fewer than four codes is ignored, leaving both the codes and
		// the actions unchanged.
		if(codes == null || codes.length < 4)
			return;

		eventCodes = codes;
		
		List<ActionInfo> actionList = this.getActionList();
		// When the count differs, the list is rebuilt as four actions, each holding a single null
		// event as a placeholder.
		if(actionList.size() != codes.length)
		{
			actionList.clear();
			for(Region r : regionOrder)
				actionList.add(new ActionInfo(r.ordinal(), new ActionInfo.Event[] { null }));
		}
		
		for(int i=0;i < codes.length;++i)
		{
			ActionInfo action = actionList.get(i);
			// An existing event is replaced only if it is missing or has a different code, so an
			// event with the same code keeps its other values.
			if(action.getEvents()[0] == null || action.getEvents()[0].eCode != codes[i])
				action.getEvents()[0] = new ActionInfo.Event(codes[i]);
		}
	}
	
	public void setMode(JoystickMode newMode)
	{
		eMode = newMode;
	}
}
