/*
 * Click handler for the third help item: it sends message 508 with arg1 3 and arg2 0 to the
 * HelpDialog's handler, and leaves the dialog open.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Message;
import android.view.View;

class HelpItemThreeListener implements View.OnClickListener {
    final HelpDialog dialog;

    HelpItemThreeListener(final HelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Message msg = dialog.handler.obtainMessage(508);
        msg.arg1 = 3;
        msg.arg2 = 0;
        dialog.handler.sendMessage(msg);
    }
}
