/*
 * Click handler that returns the trackpad settings popup to its first page, with animation.
 */
package com.galsario.remote.session.trackpad;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final TrackpadSettingsPopup popup;

    BackClickListener(TrackpadSettingsPopup popup) {
        this.popup = popup;
    }

    public void onClick(View view) {
        popup.showFirstPage(true);
    }
}
