/*
 * OK handler for EditorHelpDialog: when showNextItem is set, it sends message 508 with arg1 2 and
 * arg2 1 to the dialog's handler, and in every case it then dismisses the dialog.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Message;
import android.view.View;

class EditorHelpOkListener implements View.OnClickListener {
    final EditorHelpDialog dialog;

    EditorHelpOkListener(EditorHelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.showNextItem) {
            Message msg = dialog.handler.obtainMessage(508);
            msg.arg1 = 2;
            msg.arg2 = 1;
            dialog.handler.sendMessage(msg);
        }
        dialog.dismiss();
    }
}
