/*
 * A touch-mode hint pager bound to a TouchModeHintsDialog. After an orientation change it rebuilds
 * its view through the dialog's content field and installs that view as the dialog's content.
 */
package com.galsario.remote.session.hints;

import android.content.Context;

/* package */ class TouchModeDialogContent extends TouchModeHintsPager {
    final TouchModeHintsDialog hintsDialog;

    /* package */ TouchModeDialogContent( final TouchModeHintsDialog dialog, final Context context, final boolean win8Supported ) {
        super( context, win8Supported );
        hintsDialog = dialog;
    }

    @Override
    protected void onOrientationChanged() {
        super.onOrientationChanged();
        hintsDialog.setContentView(hintsDialog.content.createView());
    }
}
