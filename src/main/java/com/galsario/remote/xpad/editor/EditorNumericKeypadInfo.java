/*
 * Numeric keypad description with an empty constructor and a copy constructor that defers to the
 * base class.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;

public class EditorNumericKeypadInfo extends NumericKeypadInfo 
{
	public EditorNumericKeypadInfo()
    {
	}
	
	public EditorNumericKeypadInfo(NumericKeypadInfo source) 
	{
		super(source);
    }
}
