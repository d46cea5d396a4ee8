/*
 * Click handler that switches the trackpad settings popup to its second page.
 */
package com.galsario.remote.session.trackpad;

import android.view.View;

class ShowSecondPageClickListener implements View.OnClickListener {
    final TrackpadSettingsPopup popup;

    ShowSecondPageClickListener(TrackpadSettingsPopup popup) {
        this.popup = popup;
    }

    public void onClick(View view) {
        popup.showSecondPage();
    }
}
