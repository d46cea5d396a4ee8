/*
 * OK handler for ToolsHelpDialog: it posts message 109 to the dialog's handler when
 * finishHintShown is set, then always dismisses the dialog.
 */
package com.galsario.remote.xpad.dialog;

import android.view.View;

class ToolsHelpOkListener implements View.OnClickListener {
    final ToolsHelpDialog dialog;

    ToolsHelpOkListener(final ToolsHelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.finishHintShown) {
            dialog.handler.obtainMessage(109).sendToTarget();
        }
        dialog.dismiss();
    }
}
