/*
 * Drives the login screen from progress messages: a start event clears cached feature and device
 * data, then either reports a missing network or validates, saves and logs in. Cancel and stop
 * events go to the account manager, and update events go to the view.
 */
package com.galsario.remote.cloud.portal;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.galsario.remote.connect.ProgressHandler;
import com.galsario.remote.utils.NetworkUtils;

import jp.co.soliton.securedesktop.client.R;

class ProgressEventHandler extends ProgressHandler {

    final OOBELoginActivity activity;

    ProgressEventHandler(OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                OOBELoginActivity.log.trace("OOBELoginActivity::handleMessage PROGRESS_EVENT_START");

                // Both caches are emptied on every start, so nothing stored by an earlier attempt
                // carries into this one.
                FeatureChecker.getInstance().clearFeatureList();
                DeviceInfoCache.getInstance().clear();

                Context mContext = activity.getApplicationContext();
                // Without a connection no login is attempted; error dialog 1 gets its text through
                // the "message" extra.
                if (!NetworkUtils.isNetworkConnected(mContext)) {
                    activity.clearPasswordPending = false;
                    Bundle extras = new Bundle();
                    extras.putString("message", activity.getString(R.string.oobe_login_diag_err_text));
                    // Any exception from showDialog is caught and dropped, so the handler finishes
                    // the message normally.
                    try {
                        activity.showDialog(1, extras);
                    } catch (Exception e) {
                    }
                } else {
                    // Network is good, login
                    if (activity.validateInput()) {
                        // Account info is saved before login is called; swapping the two would
                        // run login before the input is stored.
                        activity.saveAccountInfo();
                        activity.accountManager.login();
                    }
                }
                break;

            // Cancel stops an ongoing login, while stop logs out through the same account manager.
            case 2:
                OOBELoginActivity.log.trace("OOBELoginActivity::handleMessage PROGRESS_EVENT_CANCEL");
                activity.accountManager.cancelLogin();
                break;

            case 3:
                OOBELoginActivity.log.trace("OOBELoginActivity::handleMessage PROGRESS_EVENT_STOP");
                activity.accountManager.logout();
                break;

            // Update events pass the message's data bundle to updateView; unknown codes are
            // ignored.
            case 4:
                activity.updateView(msg.getData());
                break;

            default:
                break;
        }

    }
}
