package com.galsario.remote.xpad.editor;

import android.view.MotionEvent;
import android.view.View;

class EditorTouchListener implements View.OnTouchListener 
{
	final XpadEditor  			owner;

	EditorTouchListener(XpadEditor target) 
	{
		owner = target;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// move focus away from the name field on touch
		if (owner.nameEdit.hasFocus())
			owner.contentLayout.requestFocus();

		// Returning true consumes every touch on this view.
		return true;
	}
}
