/*
 * Auth failure dialog for the settings screen whose button click, after the base handling,
 * dismisses the dialog and relaunches login from its owner activity.
 */
package com.galsario.remote.preference.pad;

import android.content.Context;
import android.content.DialogInterface;

import com.galsario.remote.dialog.BeAuthFailedDialog;
import com.galsario.remote.utils.AppConfig;

class SettingsDialog extends BeAuthFailedDialog {

    final PreferenceSettings settings;
    SettingsDialog(PreferenceSettings settings, Context context) {
        super(context);
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The base handler runs first, then the dialog is dismissed before login is launched, so
        // it does not stay open behind the login screen.
        super.onClick(dialog, which);
        dialog.dismiss();
        AppConfig.launchLogin(this.getOwnerActivity(), true, false);
    }
}
