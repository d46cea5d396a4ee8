/*
 * Click handler that opens the settings of the owning MainActivity each time the attached view is
 * tapped.
 */
package com.galsario.remote;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {

    final MainActivity activity;

    NavigationClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.openSettings();
    }
}
