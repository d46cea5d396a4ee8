/*
 * Dialog button listener that ends the edit session by calling the editor's cancelEditing, which
 * drops the widgets and hides the editor.
 */
package com.galsario.remote.xpad.editor;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final XpadEditor editor;

    ConfirmCancelListener(XpadEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.cancelEditing();
    }
}
