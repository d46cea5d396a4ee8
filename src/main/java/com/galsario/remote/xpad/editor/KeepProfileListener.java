/*
 * Negative-button listener for the delete confirmation; it does nothing, so the dialog closes and
 * the profile is kept.
 */
package com.galsario.remote.xpad.editor;

import android.content.DialogInterface;

class KeepProfileListener implements DialogInterface.OnClickListener {
    final XpadEditor editor;

    KeepProfileListener(XpadEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
