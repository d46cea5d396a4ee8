/*
 * Cancel handler for EditorHelpDialog: when the dialog's showNextItem flag is set, cancelling it
 * posts message 109 to the dialog's handler; otherwise cancelling sends nothing.
 */
package com.galsario.remote.xpad.dialog;

import android.content.DialogInterface;

class EditorHelpCancelListener implements DialogInterface.OnCancelListener {
    final EditorHelpDialog dialog;

    EditorHelpCancelListener(final EditorHelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.dialog.showNextItem) {
            this.dialog.handler.obtainMessage(109).sendToTarget();
        }
    }
}
