/*
 * Reacts to switches in the keyboard settings popup, reaching the panel's handler, context and
 * anchor through `settings.outer`.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.galsario.remote.preference.PreferenceListAdapter;

class PreferenceChangeListener implements PreferenceListAdapter.PreferenceChangeListener {
    final HotkeyPanel.KeyboardSettings settings;
    
    PreferenceChangeListener(HotkeyPanel.KeyboardSettings settings) {
        this.settings = settings;
    }
    
    @Override
    public void onPreferenceChanged(String key, Object selected) {
        HotkeyPanel.logger.debug("KbdSettings::OnPreferenceChanged: <Key:" + key + "> Value=" + selected);
        if ("SP_KEY_AUTO_POPUP_KEYBOARD".equals(key)) {
            // Posts message 115 to the panel's handler, with arg1 set to 1 for enabled and 0 for
            // disabled.
            settings.outer.handler.obtainMessage(115,
                    ((Boolean)selected).booleanValue()? 1:0, 0).sendToTarget();
        } else if ("SP_KEY_IME_PREDICTION".equals(key)) {
            InputMethodManager imm = (InputMethodManager) settings.outer.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Restarting input makes the input method open a new connection, so the new prediction
            // setting can apply to the editor attributes it receives.
            imm.restartInput(settings.outer.anchorView);
        }
    }
}
