/*
 * Popup menu for whiteboard settings. On first show it reads the gesture and auto-clear flags from
 * app preferences and wires listener objects to two checkboxes and a help button. It then applies
 * the saved flags. The listeners reach back through the package-visible handler and prefs fields.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.whiteboard.WhiteboardContext;

import jp.co.soliton.securedesktop.client.R;

public class SettingsMenu extends BaseToolMenu
{

    private CheckBox autoClearSwitch;
    private CheckBox gestureSwitch;
    
    private Button helpButton;
    Handler handler;
    
    /**
     * Stays null until inflateMenuView runs; the switch listeners need it set before they fire.
     */
    SharedPreferences prefs = null;

    public SettingsMenu(WhiteboardContext host)
    {
        super(host);
    }
    
    public SettingsMenu(WhiteboardContext host, Handler handler)
    {
        this(host);
        this.handler = handler;
    }
    
    @Override
    public void inflateMenuView()
    {
        toolView = (ViewGroup) host.inflateView(R.layout.wb_menu_setting);
    
        prefs = AppConfig.getPreferences(toolView.getContext().getApplicationContext());
        boolean isGestureOn = prefs.getBoolean("ISGESTUREON", true);
        boolean isAutoClearOn = prefs.getBoolean("auto_clear_switch", true);

        gestureSwitch = (CheckBox) toolView.findViewById(R.id.wb_setting_gestrue_switch);
        autoClearSwitch = (CheckBox) toolView.findViewById(R.id.wb_setting_autoclear_switch);
        gestureSwitch.setOnCheckedChangeListener(new GestureSwitchListener(this));
        autoClearSwitch.setOnCheckedChangeListener(new AutoClearSwitchListener(this));
        
        helpButton = (Button) toolView.findViewById(R.id.wb_setting_help_button);
        helpButton.setOnClickListener(new HelpButtonListener(this));
        
        // Checked states are applied after the listeners are attached. A loaded value that differs
        // from the checkbox's current state triggers the matching listener, which re-sends or
        // re-saves it.
        gestureSwitch.setChecked(isGestureOn);
        autoClearSwitch.setChecked(isAutoClearOn);
    }
}
