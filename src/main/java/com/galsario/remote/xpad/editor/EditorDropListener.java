/*
 * Drag target that accepts only editor widgets; when one is dropped on it, the owning editor is
 * asked to remove that widget.
 */
package com.galsario.remote.xpad.editor;

import android.view.DragEvent;
import android.view.View;

class EditorDropListener implements View.OnDragListener 
{
	final XpadEditor  			owner;

	EditorDropListener(XpadEditor target) 
	{
		owner = target;
	}
	
	@Override
	public boolean onDrag(View v, DragEvent evt) 
	{
		switch (evt.getAction())
		{
		case DragEvent.ACTION_DRAG_STARTED:
			return (evt.getLocalState() instanceof EditorWidget);
		case DragEvent.ACTION_DROP:
			owner.removeWidget((EditorWidget) evt.getLocalState());
			break;
		}
		return true;
	}
}
