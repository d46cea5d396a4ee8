/*
 * EditText that logs how an input method connects to it: each connection it creates is wrapped in
 * LoggingInputConnection, and the editor attributes are dumped before and after the platform fills
 * them in.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LogPrinter;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class DebugEditText extends EditText {
	private static final LogPrinter printer = new LogPrinter(Log.DEBUG,
			"ST-View");

	public DebugEditText(Context context) {
		super(context);
	}

	/**
	 * Full width and content height, pinned to the parent's top-left corner and pushed 60 pixels
	 * down.
	 */
	public static RelativeLayout.LayoutParams getDefaultLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.topMargin = 60;
		return lp;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		Log.v("ST-View", "DebugEditText::onCreateInputConnection");
		outAttrs.dump(printer, "+ ");
		// The '+' dump runs before and the '-' dump after this call, so comparing them shows what
		// the superclass wrote into outAttrs.
		LoggingInputConnection ic = new LoggingInputConnection(super.onCreateInputConnection(outAttrs), false);
		outAttrs.dump(printer, "- ");
		return ic;
	}

	public DebugEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
