/*
 * A SessionHintsDialog whose createContent override is called from the base constructor, so the
 * dialog shows a TouchModeDialogContent instead of the full hint set.
 */
package com.galsario.remote.session.hints;

import android.content.Context;

public class TouchModeHintsDialog extends SessionHintsDialog {

    public TouchModeHintsDialog(final Context context, final boolean win8Supported) {
        super(context, win8Supported );
    }

    @Override
    protected void createContent(final boolean win8Supported) {
        content = new TouchModeDialogContent( TouchModeHintsDialog.this, getContext(), win8Supported );
        content.setDialog(this);
    }

}
