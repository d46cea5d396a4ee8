/*
 * On focus loss, asks the input method manager to hide the soft keyboard. It uses the window token
 * of the owner's name field, not of the view that lost focus.
 */
package com.galsario.remote.xpad.editor;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * hides the on-screen keyboard when the profile name field loses focus
 */
class EditorFocusListener implements View.OnFocusChangeListener 
{
	final XpadEditor  			owner;

	EditorFocusListener(XpadEditor target) 
	{
		owner = target;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if(!hasFocus) {
			InputMethodManager imm = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(owner.nameEdit.getWindowToken(), 0);
		}
	}
}
