/*
 * View click handler that closes the help dialog fragment it was built with.
 */
package com.galsario.remote.cloud.portal;

import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
    final OOBELoginActivity.HelpDialogFragment dialog;

    DialogDismissClickListener(OOBELoginActivity.HelpDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
