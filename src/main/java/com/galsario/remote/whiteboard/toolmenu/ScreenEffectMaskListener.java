/*
 * Click handler that starts the host's annotation canvas, then hides the screen effects menu that
 * owns the button.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.view.View;

class ScreenEffectMaskListener implements View.OnClickListener
{
    final ScreenEffectsMenu owner;

    ScreenEffectMaskListener(ScreenEffectsMenu owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.host.startAnnoCanvas();
        owner.hide();
    }
}
