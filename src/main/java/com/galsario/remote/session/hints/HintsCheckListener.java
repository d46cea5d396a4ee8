/*
 * Copies the footer checkbox state into the pager's hintsEnabled field; the value reaches
 * preferences only when the confirm button is clicked.
 */
package com.galsario.remote.session.hints;

import android.widget.CompoundButton;

/* package */ class HintsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SessionHintsPager content;

    /* package */ HintsCheckListener( final SessionHintsPager content ) {
        super();
        this.content = content;
    }

    @Override
    public void onCheckedChanged( final CompoundButton buttonView, final boolean isChecked ) {
        content.hintsEnabled = isChecked;
    }
}
