/*
 * Click handler that dismisses the EditorHelpFitDialog when its OK view is tapped.
 */
package com.galsario.remote.xpad.dialog;

import android.view.View;

class FitHelpOkListener implements View.OnClickListener {
    final EditorHelpFitDialog dialog;

    FitHelpOkListener(EditorHelpFitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
