/*
 * ImageView whose XML tag names an integer-array resource of key codes, loaded once in the
 * constructor and returned by getKeyCode.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotkeyImage extends ImageView {
	private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
	private int[] keyCodes = new int[0];
	
	public HotkeyImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		try {
			if (getTag() != null) {
				// The tag's first character is skipped and the rest is parsed as a resource id;
				// any failure leaves keyCodes empty.
				int resId = Integer.parseInt(getTag().toString().substring(1));

				keyCodes = context.getResources().getIntArray(resId);
			}
		} catch(Exception e) {
			LOG.error("HotkeyImage::constructor tag.string:" + getTag().toString());
		}
	}
	
	public int[] getKeyCode() {
		return keyCodes;
	}
}
