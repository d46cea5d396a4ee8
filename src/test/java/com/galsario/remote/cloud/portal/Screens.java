package com.galsario.remote.cloud.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.galsario.remote.cloud.StandInLogin;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the account screens show: the screen they start, and their alert dialogs
 * (ManagedDialogShadow, set for all tests, lets the screens build their managed dialogs).
 */
final class Screens {

    private Screens() {
    }

    /** Waits until the screen starts another one, and returns its intent. */
    static Intent started(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        StandInLogin.until(30000, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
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
