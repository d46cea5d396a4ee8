/*
 * Dialog button handler that takes no action on any button press, whatever dialog or button index
 * arrives.
 */
package com.galsario.remote.preference;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final FragmentGalsarioAccount fragment;

    EmptyDialogClickListener(FragmentGalsarioAccount fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
