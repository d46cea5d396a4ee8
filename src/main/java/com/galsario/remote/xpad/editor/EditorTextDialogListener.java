/*
 * Handles a profile dialog button. Depending on the action code given at construction, it may copy
 * the typed name into the editor's name field and mark the profile for adding, and it then saves
 * the profile with the captured bitmap.
 */
package com.galsario.remote.xpad.editor;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;

class EditorTextDialogListener implements DialogInterface.OnClickListener 
{
	final XpadEditor  			owner;
	final int					action;
	final EditText 				input;
	final Bitmap 				bitmap;

	EditorTextDialogListener(
			XpadEditor target, 
			int action, 
			EditText input, 
			Bitmap bitmap) 
	{
		owner = target;
		this.action = action;
		this.input = input;
		this.bitmap = bitmap;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Code 1 copies the name and sets addProfile, code 3 only copies the name, and code 2 or
		// any other value changes nothing before the save.
		switch (action) 
		{
		case 1:
			owner.nameEdit.setText(input.getText().toString());
			owner.addProfile = true;
			break;
		case 2:
			break;
		case 3:
			owner.nameEdit.setText(input.getText().toString());
			break;
		}
		owner.saveProfile(bitmap);
	}
}
