/*
 * Click handler that closes the owning WizardDialog by calling its dismiss whenever its view is
 * tapped.
 */
package com.galsario.remote.xpad.dialog;

import android.view.View;

class ButtonEditorDismissListener implements View.OnClickListener {
    final WizardDialog dialog;

    ButtonEditorDismissListener(WizardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
