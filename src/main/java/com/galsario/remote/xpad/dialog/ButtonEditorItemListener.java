/*
 * Click handler tied to a single wizard entry: a tap asks the owning WizardDialog to show the page
 * whose position was fixed when the listener was built.
 */
package com.galsario.remote.xpad.dialog;

import android.view.View;

class ButtonEditorItemListener implements View.OnClickListener {
    final WizardDialog dialog;
    final int position;

    ButtonEditorItemListener(final WizardDialog dialog, final int position) {
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        dialog.showPage(position);
    }
}
