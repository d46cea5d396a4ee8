/*
 * Dialog button handler with an empty click method, so pressing that button triggers no editor
 * action.
 */
package com.galsario.remote.xpad.editor;

import android.content.DialogInterface;

class EditorDialogCancelListener implements DialogInterface.OnClickListener 
{
	final XpadEditor  			owner;

	EditorDialogCancelListener(XpadEditor target) 
	{
		owner = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
