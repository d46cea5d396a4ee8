/*
 * Posts a fixed empty message to the settings menu's handler and closes the menu; without a
 * handler the click does nothing.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.view.View;

class HelpButtonListener implements View.OnClickListener
{
    final SettingsMenu owner;
    
    HelpButtonListener(SettingsMenu owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v)
    {
        if (owner.handler != null) {
            owner.handler.sendEmptyMessage(603);
            owner.hide();
        }
    }
}
