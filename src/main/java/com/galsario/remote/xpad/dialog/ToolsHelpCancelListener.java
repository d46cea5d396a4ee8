/*
 * Cancel handler for ToolsHelpDialog: when finishHintShown is set, cancelling posts message 109 to
 * the dialog's handler; otherwise cancelling sends nothing.
 */
package com.galsario.remote.xpad.dialog;

import android.content.DialogInterface;

class ToolsHelpCancelListener implements DialogInterface.OnCancelListener {
    final ToolsHelpDialog dialog;

    ToolsHelpCancelListener(final ToolsHelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.dialog.finishHintShown) {
            this.dialog.handler.obtainMessage(109).sendToTarget();
        }
    }
}
