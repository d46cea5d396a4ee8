/*
 * Click handler that starts the host's annotation mode, then hides the screen effects menu that
 * owns the button.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.view.View;

class ScreenEffectSpotlightListener implements View.OnClickListener
{
    final ScreenEffectsMenu owner;

    ScreenEffectSpotlightListener(ScreenEffectsMenu owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.host.startAnnoMode();
        owner.hide();
    }
}
