/*
 * Applies the blue skin to the scroll wizard page's widget when clicked and shows the matching
 * blue preview background. Widgets that are neither scrollbars nor scroll wheels are left
 * untouched.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.view.View;

import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import jp.co.soliton.securedesktop.client.R;

class BlueSkinListener implements View.OnClickListener {
	final ScrollWidgetWizard page;
	BlueSkinListener(ScrollWidgetWizard page) {
		this.page = page;
	}
	@Override
	public void onClick(View v) {
		WidgetInfo	widget = page.widget;
		if (page.widget instanceof ScrollbarInfo) {
			// Keeps the same nub name as the gray skin; only the third, track name changes.
			widget.setSkin("csg_scrollbar_nub",
					null, "csg_scrollbar_blue", null);
			page.previewImage.setImageResource(R.drawable.csg_scrollbar_bg_blue);
		
		} else if (page.widget instanceof ScrollWheelInfo) {
			widget.setSkin("csg_scrollwheel_calibration", null,
					"csg_scrollwheel_blue", null);
			page.previewImage.setImageResource(R.drawable.csg_scrollwheel_bg_blue);
		}
	}

}
