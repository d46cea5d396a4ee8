/*
 * Checkbox listener that writes each new checked state into the activity's preferences through
 * setStayLogin, so the stored value follows the box.
 */
package com.galsario.remote.cloud.portal;

import android.widget.CompoundButton;

class STELoginCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final STELoginActivity activity;

    STELoginCheckedChangeListener(STELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.prefs.setStayLogin(isChecked);
    }

}
