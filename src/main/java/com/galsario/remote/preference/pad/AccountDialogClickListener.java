/*
 * Click handler for the account fragment that asks the hosting activity to show dialog 27 when
 * there is no network or a login is still needed; otherwise a click does nothing.
 */
package com.galsario.remote.preference.pad;

import android.view.View;

import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.utils.NetworkUtils;

class AccountDialogClickListener implements View.OnClickListener {

    final FragmentGalsarioAccount galsarioAccount;
    AccountDialogClickListener(FragmentGalsarioAccount galsarioAccount) {
        this.galsarioAccount = galsarioAccount;
    }

    @Override
    public void onClick(View v) {
        // The network check takes its Context from the fragment's featureShopLink view, so that
        // view must be set before a click arrives.
        if (!NetworkUtils.isNetworkConnected(galsarioAccount.featureShopLink.getContext())
                || LoginManager.isLoginNeeded()) {
            galsarioAccount.getActivity().showDialog(27);
        }
    }
}
