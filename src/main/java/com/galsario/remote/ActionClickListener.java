/*
 * Click handler that asks the owning MainActivity to reload its server list each time the attached
 * view is tapped.
 */
package com.galsario.remote;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final MainActivity activity;

    ActionClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.refreshServers();
    }
}
