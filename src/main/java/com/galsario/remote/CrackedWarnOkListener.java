/*
 * Dialog button handler that dismisses the activity's dialog, opens the app's store listing and
 * then finishes the activity.
 */
package com.galsario.remote;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galsario.remote.utils.AppConfig;

class CrackedWarnOkListener implements DialogInterface.OnClickListener
{
    final FirstActivity activity;

    CrackedWarnOkListener(FirstActivity firstactivity)
    {
        activity = firstactivity;
    }

    /**
     * Opens the app's store page (the store app, else the web page) and finishes; the warning
     * leads nowhere else.
     */
    public void onClick(DialogInterface dialog, int i)
    {
        activity.dialog.dismiss();
        try {
            // Tries the store app's URI first. Without a handler for it, the
            // ActivityNotFoundException falls back to the web details URL, and when that fails
            // too, a warning is logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, AppConfig.getMarketUri(activity)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getDetailsUrl(activity))));
            } catch (ActivityNotFoundException ex) {
                FirstActivity.logger.warn("no app to open the store page");
            }
        }
        // Runs on every path, even when nothing could open the listing.
        activity.finish();
    }
}
