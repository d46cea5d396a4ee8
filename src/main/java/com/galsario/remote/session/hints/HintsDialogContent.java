package com.galsario.remote.session.hints;

import android.content.Context;

/* package */ class HintsDialogContent extends SessionHintsPager {
    /**
     * Holds the dialog whose content view is rebuilt on rotation.
     */
    final SessionHintsDialog dialog3;

    /* package */ HintsDialogContent( final SessionHintsDialog dialog, final Context context, final boolean win8Supported ) {
        super( context, win8Supported );
        dialog3 = dialog;
    }

    @Override
    protected void onOrientationChanged() {
        super.onOrientationChanged();
        // Inflates a fresh view so the layouts match the new orientation.
        dialog3.setContentView(dialog3.content.createView());
    }
}
