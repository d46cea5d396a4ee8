/*
 * Click handler for the account info link that opens the account info preference panel, but only
 * when the network is up and no login is needed.
 */
package com.galsario.remote.preference.pad;

import android.preference.PreferenceActivity;
import android.view.View;

import jp.co.soliton.securedesktop.client.R;

import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.connect.LoginManager;

class AccountInfoOpenClickListener implements View.OnClickListener {

    final FragmentGalsarioAccount galsarioAccount;
    AccountInfoOpenClickListener(FragmentGalsarioAccount galsarioAccount) {
        this.galsarioAccount = galsarioAccount;
    }

    @Override
    public void onClick(View v) {
        // Offline or login-needed shows dialog 27 and returns early, so the panel never opens in
        // either state.
        if (!NetworkUtils.isNetworkConnected(galsarioAccount.accountInfoLink.getContext())
                || LoginManager.isLoginNeeded()) {
            galsarioAccount.getActivity().showDialog(27);
            return;
        }

        ((PreferenceActivity) galsarioAccount.getActivity()).startPreferencePanel("com.galsario.remote.preference.pad.FragmentAccountInfo",
                null, R.string.settings_header_account_info, null, null, 0);
    }
}
