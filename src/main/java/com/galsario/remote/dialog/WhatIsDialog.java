/*
 * Transparent dialog that sizes its window to the native size of an orientation-specific panel
 * background. That size is clamped to the usable screen area, and the window is shifted down by
 * half the action bar height. onCreate inflates the layout, records the window's starting y offset
 * and wires the OK button. layoutWindow runs after every show, so it uses the current orientation.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import jp.co.soliton.securedesktop.client.R;

import com.galsario.remote.bean.ScreenMetrics;
import com.galsario.remote.utils.DisplayUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhatIsDialog extends Dialog {
	private static final Logger	logger	= LoggerFactory.getLogger("ST-Main");

	private Button				okButton;
	/**
	 * Starting y offset captured in onCreate; layoutWindow always adds to this value, so repeated
	 * shows do not keep moving the window down.
	 */
	private int					savedWindowY;

	public WhatIsDialog(Context context) {
		super(context, R.style.TransparentDialog);
	}

	private void layoutWindow() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (getContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			this.findViewById(R.id.upgrade_whatis_bg).setBackgroundResource(R.drawable.oobe_pannel_bg);
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.oobe_pannel_bg, options);
		} else {
			this.findViewById(R.id.upgrade_whatis_bg).setBackgroundResource(R.drawable.oobe_pannel_bg_l);
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.oobe_pannel_bg_l, options);
		}

		// Scales pixel size from the resource density to the screen density, e.g. a 600x400 image
		// from a 160 dpi folder on a 320 dpi screen gives 1200x800; density 0 keeps the raw size.
		if (options.inDensity == 0) {
			params.width = options.outWidth;
			params.height = options.outHeight;
		} else {
			params.width = options.outWidth * options.inTargetDensity / options.inDensity;
			params.height = options.outHeight * options.inTargetDensity / options.inDensity;
		}

		// check screen size and modify width, height if out of range
		ScreenMetrics sm = DisplayUtils.getScreenMetrics(getWindow().getWindowManager().getDefaultDisplay(), getContext());

		int screenOrientation = sm.landscapeOrientation;

		int screenWidth;
		// In landscape the long side is the width, and the short side minus the top and bottom
		// insets is the height; in portrait the two swap.
		if (getContext().getResources().getConfiguration().orientation == screenOrientation) {
			screenWidth = sm.longSide;
		} else {
			screenWidth = sm.shortSide;
		}

		int screenHeight;
		if (getContext().getResources().getConfiguration().orientation == screenOrientation) {
			screenHeight = sm.shortSide - (sm.topInset + sm.bottomInset);
		} else {
			screenHeight = sm.longSide - (sm.topInset + sm.bottomInset);
		}

		// Subtracts both horizontal margins, both vertical margins, the action bar and the title
		// shadow before the size is clamped.
		screenWidth -= getContext().getResources().getDimension(R.dimen.account_frame_margin_horizontal) * 2;
		screenHeight = (int) (screenHeight - getContext().getResources().getDimension(R.dimen.account_frame_margin_vertical) * 2.0F
				- getContext().getResources().getDimension(R.dimen.action_bar_size)
				- getContext().getResources().getDimension(R.dimen.title_footer_shadow));
		params.width = params.width <= screenWidth ? params.width : screenWidth;
		params.height = params.height <= screenHeight ? params.height : screenHeight;

		// Needs an owner activity set by the caller; the constructor does not set one.
		int i = (int) getOwnerActivity().getResources().getDimension(R.dimen.action_bar_size) / 2;
		params.y = savedWindowY + i;
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.trace("WhatIsDialog::onCreate+");

		View v = getLayoutInflater().inflate(R.layout.upgrade_whatis, null);
		setContentView(v);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		savedWindowY = params.y;

		okButton = (Button) v.findViewById(R.id.upgrade_whatis_ok_button);
		okButton.setOnClickListener(new WhatIsOkListener(this));

		super.onCreate(savedInstanceState);
		logger.trace("WhatIsDialog::onCreate-");
	}

	public void doNothing() {

	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show because it looks up views that exist only once onCreate has run on
		// first display.
		layoutWindow();
	}
}
