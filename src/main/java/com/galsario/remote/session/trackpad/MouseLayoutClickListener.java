/*
 * Click handler for the mouse-layout buttons: the clicked view's position in layoutButtonIds
 * becomes the layout index, which is saved, shown as the indicator icon, and followed by a return
 * to page one.
 */
package com.galsario.remote.session.trackpad;

import android.view.View;

class MouseLayoutClickListener implements View.OnClickListener {
    final TrackpadSettingsPopup popup;

    MouseLayoutClickListener(TrackpadSettingsPopup popup) {
        this.popup = popup;
    }

    public void onClick(View view) {
        int id = view.getId();
        // A view id not found in layoutButtonIds changes nothing.
        for (int i = 0; i < popup.layoutButtonIds.length; i += 1)
            if (id == popup.layoutButtonIds[i]) {
                popup.settings.setMouseLayout(i);
                popup.updateLayoutIcon(i);
                popup.showFirstPage(true);
                break;
            }
    }
}
