/*
 * Shows dialog 27 on the account screen when no network is connected or LoginManager says login is
 * needed, and does nothing otherwise; featureShopLink only supplies the Context for the network
 * test.
 */
package com.galsario.remote.preference;

import android.view.View;

import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.utils.NetworkUtils;

class AccountLoginCheckListener implements View.OnClickListener {
    final FragmentGalsarioAccount fragment;

    AccountLoginCheckListener(FragmentGalsarioAccount fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkConnected(fragment.featureShopLink.getContext())
                || LoginManager.isLoginNeeded()) {
            fragment.showDialog(27);
        }
    }
}
