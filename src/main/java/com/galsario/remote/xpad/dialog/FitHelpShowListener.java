/*
 * Show listener that resizes EditorHelpFitDialog's window to its help image by calling
 * applyWindowSize once the dialog is on screen.
 */
package com.galsario.remote.xpad.dialog;

import android.content.DialogInterface;

class FitHelpShowListener implements DialogInterface.OnShowListener {
    final EditorHelpFitDialog dialog;

    FitHelpShowListener(final EditorHelpFitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.dialog.applyWindowSize();
    }
}
