package com.galsario.remote.cloud.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.galsario.remote.cloud.StandInLogin;

import org.robolectric.shadows.ShadowDialog;

/**
 * The account screens' alert dialogs as the user sees them (the test classes run with
 * ManagedDialogShadow, so the screens build their managed dialogs).
 */
final class Dialogs {

    private Dialogs() {
    }

    /** Waits until an alert with the string resource's text shows, and returns it. */
    static AlertDialog showing(Context context, int messageRes) throws Exception {
        return showing(context.getString(messageRes));
    }

    /** Waits until an alert with this text shows, and returns it. */
    static AlertDialog showing(final String message) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        StandInLogin.until(30000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses the alert's button (DialogInterface.BUTTON_...). */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        StandInLogin.idle();
    }
}
