/*
 * Click listener that finishes the MoreDetail activity it was built with, used by the title bar's
 * home link.
 */
package com.galsario.remote.preference;

import android.view.View;

class MoreDetailCloseListener implements View.OnClickListener {
	final MoreDetail activity;

	MoreDetailCloseListener(MoreDetail activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View arg0) {
    	activity.finish();
    }

}
