/*
 * Name text field that applies GamepadUtil's name input filters, clears its own focus when the
 * back key arrives while it is focused, and opts out of drags.
 */
package com.galsario.remote.xpad.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.galsario.remote.xpad.GamepadUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorEditText extends EditText implements View.OnKeyListener {

	private static final Logger logger = LoggerFactory.getLogger("ST-Xpad");

	public EditorEditText(Context context) 
	{
		this(context, null);
	}
	
	@Override
	public boolean dispatchDragEvent(DragEvent event) 
	{
		// Returning false on DRAG_STARTED tells the framework this view does not take part in the
		// drag, so it gets no later events for it.
		if(event.getAction() == DragEvent.ACTION_DRAG_STARTED)
			return false;
		return super.dispatchDragEvent(event);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		logger.trace("EditorEditText::onKey keyCode:" + keyCode + " keyAction:" + event.getAction());
		if(keyCode == KeyEvent.KEYCODE_BACK && v.hasFocus())
		{
			v.clearFocus();
		}
		
		// Always returns false, so the key is not consumed and the back press still reaches normal
		// handling.
		return false;
	}

	public EditorEditText(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public EditorEditText(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		// Both shorter constructors chain into this one, so every construction path gets the
		// filters and the key listener.
		setFilters(GamepadUtil.createNameFilters());
		setOnKeyListener(this);
	}

}
