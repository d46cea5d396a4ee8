/*
 * Runs when the dialog appears. If the input is visible and empty, the positive button starts
 * disabled; a hidden input or prefilled text leaves it enabled.
 */
package com.galsario.remote.xpad.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * disables the OK button while the visible name field is empty
 */
class EditorShowListener implements DialogInterface.OnShowListener 
{
	final XpadEditor  			owner;
	final EditText 				input;

	EditorShowListener(XpadEditor target, 
			EditText input) {
		owner = target;
		this.input = input;
	}

	@Override
	public void onShow(DialogInterface dialog) 
	{
		// The dialog is cast to AlertDialog, so this listener expects to be attached to one.
		if (input.getVisibility() == View.VISIBLE
				&& input.getText().toString().length() == 0) {
			((AlertDialog) dialog)
					.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(false);
		}
	}
}
