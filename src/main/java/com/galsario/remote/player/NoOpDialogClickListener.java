/*
 * A dialog click listener whose onClick does nothing, so the button runs no action of its own.
 */
package com.galsario.remote.player;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final DesktopActivity activity;

    NoOpDialogClickListener(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
