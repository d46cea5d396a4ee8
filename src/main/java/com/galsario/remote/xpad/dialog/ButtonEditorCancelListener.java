/*
 * Dialog button handler that dismisses the dialog that raised the click, using the DialogInterface
 * passed in rather than the stored WizardDialog reference.
 */
package com.galsario.remote.xpad.dialog;

import android.content.DialogInterface;

class ButtonEditorCancelListener implements DialogInterface.OnClickListener {
    final WizardDialog dialog;

    ButtonEditorCancelListener(WizardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
