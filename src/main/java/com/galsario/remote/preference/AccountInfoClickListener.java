/*
 * Opens the FragmentAccountInfo screen on click, but only when a network is connected and
 * LoginManager reports no login is needed; otherwise it shows dialog 27.
 */
package com.galsario.remote.preference;

import android.content.Intent;
import android.view.View;

import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.utils.NetworkUtils;

class AccountInfoClickListener implements View.OnClickListener {
    final FragmentGalsarioAccount fragment;

    AccountInfoClickListener(FragmentGalsarioAccount fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkConnected(fragment.accountInfoLink.getContext())
                || LoginManager.isLoginNeeded()) {
            fragment.showDialog(27);
        } else {

            Intent intent = new Intent(fragment, FragmentAccountInfo.class);
            // This flag marks the launch as not a direct user action, so the current activity gets
            // no onUserLeaveHint callback.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            fragment.startActivity(intent);

        }
    }
}
