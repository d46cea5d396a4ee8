/*
 * Click handler that saves the widget through the owning WizardDialog and then closes the dialog,
 * but only while the dialog's next button is enabled.
 */
package com.galsario.remote.xpad.dialog;

import android.view.View;

class ButtonEditorSaveListener implements View.OnClickListener {
    final WizardDialog dialog;

    ButtonEditorSaveListener(WizardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The button is disabled before saving, so a second quick tap finds it disabled and does
        // nothing; the save runs at most once per enabled state.
        if (dialog.nextButton.isEnabled()) {
            dialog.nextButton.setEnabled(false);
            dialog.saveWidget();
            dialog.dismiss();
        }
    }
}
