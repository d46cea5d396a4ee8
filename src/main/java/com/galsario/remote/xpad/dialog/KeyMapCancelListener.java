/*
 * Click handler that dismisses the JoystickKeyMapDialog from its cancel button, without reporting
 * a key.
 */
package com.galsario.remote.xpad.dialog;

import android.view.View;

class KeyMapCancelListener implements View.OnClickListener {
    final JoystickKeyMapDialog dialog;

    KeyMapCancelListener(final JoystickKeyMapDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
