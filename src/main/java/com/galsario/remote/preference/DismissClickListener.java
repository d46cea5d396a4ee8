/*
 * Click listener that just dismisses the dialog that was clicked, whichever button index it gets.
 */
package com.galsario.remote.preference;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final IpListItemDeleteListener dialog;

    DismissClickListener(IpListItemDeleteListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
