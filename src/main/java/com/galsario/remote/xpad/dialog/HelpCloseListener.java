/*
 * Click handler that dismisses the HelpDialog when its close button is tapped.
 */
package com.galsario.remote.xpad.dialog;

import android.view.View;

class HelpCloseListener implements View.OnClickListener {
    final HelpDialog dialog;

    HelpCloseListener(final HelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
