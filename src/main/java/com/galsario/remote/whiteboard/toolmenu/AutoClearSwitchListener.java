/*
 * Reacts to the auto-clear checkbox by sending the new state to the session as an int, then saving
 * the checked flag to the settings preferences.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.widget.CompoundButton;

import com.galsario.remote.whiteboard.WBCommands;

class AutoClearSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingsMenu owner;

    AutoClearSwitchListener(SettingsMenu owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Checked becomes 1 and unchecked 0, because the session command takes the flag as an int
        // argument.
        int autoclear = 0;
        if (isChecked)
        {
            autoclear = 1;
        }
        else
        {
            autoclear = 0;
        }
        owner.host.sendSessionCmd(
                2,
                (WBCommands.WBCommandBase) null,
                autoclear);
        // commit() writes synchronously, so the value is stored before the method returns.
        owner.prefs.edit().putBoolean("auto_clear_switch", isChecked).commit();
    }
}
