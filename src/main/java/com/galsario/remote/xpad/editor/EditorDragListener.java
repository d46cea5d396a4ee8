/*
 * Tracks an editor widget dragged over a view: it remembers the last drag position and places the
 * widget there on drop, or when the drag leaves the view.
 */
package com.galsario.remote.xpad.editor;

import android.view.DragEvent;
import android.view.View;

class EditorDragListener implements View.OnDragListener 
{
	final XpadEditor  			owner;
	/**
	 * A value of -1 in both coordinates means no location event has arrived since the drag
	 * entered.
	 */
	private float lastX;
	private float lastY;

	EditorDragListener(XpadEditor target) 
	{
		owner = target;
		lastX = -1;
		lastY = -1;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) 
	{
		switch (event.getAction()) {

		case DragEvent.ACTION_DRAG_STARTED:
			// only editor widgets are accepted
			return (event.getLocalState() instanceof EditorWidget);

		case DragEvent.ACTION_DRAG_LOCATION:

			lastX = event.getX();
			lastY = event.getY();

			break;
		// Resets the position and hides the widget's view while the drag is over this target.
		case DragEvent.ACTION_DRAG_ENTERED:
			lastX = -1;
			lastY = -1;

			((EditorWidget) event.getLocalState()).hideView();
			break;
		// If the drag exits before any location event, nothing is placed.
		case DragEvent.ACTION_DRAG_EXITED: {
			// place the widget at the last known location, if any
			if (lastX != -1 && lastY != -1) {
				((EditorWidget) event.getLocalState()).placeAt(lastX, lastY);
			}
			break;
		}
		case DragEvent.ACTION_DROP:
			((EditorWidget) event.getLocalState()).placeAt(
					lastX, 
					lastY);
			break;
		default:
			break;
		}
		// Returns true for every event other than the start, so this view keeps receiving the
		// drag.
		return true;
	}
}
