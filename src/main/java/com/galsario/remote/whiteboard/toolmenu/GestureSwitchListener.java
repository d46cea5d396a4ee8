/*
 * Applies the gesture checkbox state to the host immediately. It persists the state under the same
 * preference key that SettingsMenu reads when building its view.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.widget.CompoundButton;

class GestureSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingsMenu owner;

    GestureSwitchListener(SettingsMenu owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        owner.host.setGestureOn(isChecked);
        owner.prefs.edit().putBoolean("ISGESTUREON", isChecked).commit();
    }
}
