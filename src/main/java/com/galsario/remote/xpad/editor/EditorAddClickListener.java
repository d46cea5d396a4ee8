/*
 * Logs a trace message on each click and asks the owning XpadEditor to show its add-widget UI.
 */
package com.galsario.remote.xpad.editor;

import android.view.View;

class EditorAddClickListener implements View.OnClickListener 
{
	final XpadEditor  			owner;

	EditorAddClickListener(XpadEditor target) 
	{
		owner = target;
	}

	@Override
	public void onClick(View v) 
	{
		XpadEditor.logger.trace("EditorButtonAdd::onClick");
		owner.showAddWidget();
	}
}
