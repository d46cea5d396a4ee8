/*
 * Handles the confirm button: it saves the pager's hintsEnabled value as the hint preference, then
 * dismisses the pager's dialog. Until this click, checkbox changes stay in memory, and setDialog
 * must already have been called on the pager.
 */
package com.galsario.remote.session.hints;

import android.content.Context;
import android.view.View;

import com.galsario.remote.preference.AppPreferences;

/* package */ class HintsConfirmClickListener implements View.OnClickListener {
    final SessionHintsPager content;
    final Context context;

    /* package */ HintsConfirmClickListener( final SessionHintsPager content, final Context context ) {
        super();
        this.content = content;
        this.context = context;
    }

    @Override
    public void onClick( final View v ) {
        // preference
        new AppPreferences( this.context ).setHintCheck( content.hintsEnabled );

        // destroy
        content.dialog.dismiss();
    }
}
