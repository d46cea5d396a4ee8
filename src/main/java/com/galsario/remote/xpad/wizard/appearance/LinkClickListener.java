/*
 * Sends every click on the page's underlined help link to the page's notifyUpdate, whichever view
 * was clicked.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.view.View;

class LinkClickListener implements View.OnClickListener {
    final MouseAppearancePage wizard;

    LinkClickListener(MouseAppearancePage wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View v) {
        wizard.notifyUpdate();
    }
}
