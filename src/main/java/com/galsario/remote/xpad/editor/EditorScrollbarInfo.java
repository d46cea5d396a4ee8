/*
 * Scrollbar description that can be built empty or from a source, and adds a setter for its
 * sensitivity field.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;

public class EditorScrollbarInfo extends ScrollbarInfo
{
	public EditorScrollbarInfo()
    {
	}
	
	public EditorScrollbarInfo(ScrollbarInfo source) 
	{
		super(source);
    }

	public void setSensitivity(float sensitivity)
	{
		this.mSensitivity = sensitivity;
	}

}
