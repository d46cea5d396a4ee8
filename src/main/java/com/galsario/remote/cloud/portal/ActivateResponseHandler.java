/*
 * Handles activation results on the activation screen: it first closes progress dialog 0, then,
 * unless checked is set, picks a follow-up dialog from msg.what.
 */
package com.galsario.remote.cloud.portal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ActivateResponseHandler extends Handler {
    final ActivateDeviceActivity activity;

    ActivateResponseHandler(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // dismissDialog throws when dialog 0 was never shown; the catch still removes it, so a
        // stale progress dialog is not reused.
        try {
            activity.dismissDialog(0);
            activity.removeDialog(0);
        } catch (Exception e) {
            activity.removeDialog(0);
            ActivateDeviceActivity.log.info("handleMsg -- exception=" + e.toString());
        }

        // The check comes after the dialog is removed, so a cancelled activation still loses its
        // progress dialog while its response is ignored.
        if (true == activity.checked.booleanValue())
            return;

        super.handleMessage(msg);
        switch (msg.what) {
            case 200:
            case 202:
                // the activated account and URL become the stored ones
                String email = activity.preferences.getCloudTempEmail();
                activity.preferences.setCloudEmail(email);
                activity.preferences.setCloudPrefix(activity.preferences.getCloudTempPrefix());
                activity.showDialog(2);
                break;

            case 407:
                Bundle args = new Bundle();
                args.putInt("TYPE", 8);
                activity.showDialog(17, args);
                break;

            // Codes -100, -99 and -98 share dialog 9; any code not listed falls to dialog 1.
            case -100:
            case -99:
            case -98:
                activity.showDialog(9);
                break;

            default:
                activity.showDialog(1);
                break;
        }
    }
}
