/*
 * Dialog button listener that calls the editor's deleteProfile, which clears the widgets, reports
 * the deletion and hides the editor.
 */
package com.galsario.remote.xpad.editor;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final XpadEditor editor;

    ConfirmDeleteListener(XpadEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.deleteProfile();
    }
}
