/*
 * Click handler that forwards a tap on its view to the owning WizardDialog's finishEdit, with no
 * other work of its own.
 */
package com.galsario.remote.xpad.dialog;

import android.view.View;

class ButtonEditorApplyListener implements View.OnClickListener {
    final WizardDialog dialog;

    ButtonEditorApplyListener(WizardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.finishEdit();
    }
}
