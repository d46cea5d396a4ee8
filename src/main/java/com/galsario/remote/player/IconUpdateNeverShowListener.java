package com.galsario.remote.player;

import android.content.DialogInterface;

/**
 * Stores the flag that keeps the game-pad icon update hint (dialog 206) from showing again.
 */
class IconUpdateNeverShowListener implements DialogInterface.OnClickListener {
    final DesktopActivity activity;

    IconUpdateNeverShowListener(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sharedPrefs.edit().putBoolean("XPAD_NEVERSHOW_ICON_UPDATE", true).commit();
    }
}
