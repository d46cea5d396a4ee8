/*
 * Negative-button listener for the cancel confirmation; it does nothing, so the dialog closes and
 * editing continues.
 */
package com.galsario.remote.xpad.editor;

import android.content.DialogInterface;

class KeepEditingListener implements DialogInterface.OnClickListener {
    final XpadEditor editor;

    KeepEditingListener(XpadEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
