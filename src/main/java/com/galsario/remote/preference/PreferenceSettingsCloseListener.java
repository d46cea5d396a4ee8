/*
 * Click listener that finishes the PreferenceSettings activity it holds, closing that screen from
 * its title bar.
 */
package com.galsario.remote.preference;

import android.view.View;

class PreferenceSettingsCloseListener implements View.OnClickListener {
	PreferenceSettingsCloseListener(PreferenceSettings settingsActivity) {
		this.settingsActivity=settingsActivity;
	}
	
	final PreferenceSettings settingsActivity;

    @Override
    public void onClick(View v) {
    	settingsActivity.finish();
    }
}
