/*
 * Broadcast receiver for the settings screen that, on a "BC_BE_BASE_AUTH_FAILED" broadcast, passes
 * the broadcast's "Message" extra to the settings error dialog.
 */
package com.galsario.remote.preference.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class SettingsAuthFailureReceiver extends BroadcastReceiver {

    final PreferenceSettings settings;
    SettingsAuthFailureReceiver(PreferenceSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("BC_BE_BASE_AUTH_FAILED")) {
            Bundle bundle = intent.getExtras();
            // With no extras nothing is shown; with extras but no "Message" key, errMsg is null
            // and is still passed to showErrorDialog.
            if (bundle != null) {
                String errMsg = bundle.getString("Message");
                settings.showErrorDialog(errMsg);
            }
        }
    }
}
