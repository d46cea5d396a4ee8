/*
 * Scroll wheel description that can be built empty or from a source, and adds a setter for its
 * sensitivity field.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;

public class EditorScrollWheelInfo extends ScrollWheelInfo
{
	public EditorScrollWheelInfo()
    {
	}
	
	public EditorScrollWheelInfo(ScrollWheelInfo source) 
	{
		super(source);
    }

	public void setSensitivity(float sensitivity)
	{
		this.mSensitivity = sensitivity;
	}
}
