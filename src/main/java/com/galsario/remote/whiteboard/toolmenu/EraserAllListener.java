/*
 * Click handler that asks the host whiteboard context to reset its toolbar when the eraser menu's
 * all button is pressed.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.view.View;

class EraserAllListener implements View.OnClickListener
{
    final EraserMenu owner;

    EraserAllListener(EraserMenu owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.host.resetToolbar();
    }
}
