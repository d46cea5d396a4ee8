package com.galsario.remote.player;

import android.content.Context;

import com.galsario.remote.session.hints.TouchModeHintsDialog;

/**
 * Dialog 104: the hint page of the touch mode just switched to.
 */
class GestureToastDialog extends TouchModeHintsDialog {
    final DesktopActivity activity;

    GestureToastDialog(Context context, DesktopActivity activity, boolean win8Supported) {
        super(context, win8Supported);
        this.activity = activity;
    }
}
