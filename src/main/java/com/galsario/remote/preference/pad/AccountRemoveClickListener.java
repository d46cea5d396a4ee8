/*
 * Click handler that sends the user back to the login screen and then removes the account fragment
 * from its activity.
 */
package com.galsario.remote.preference.pad;

import android.view.View;

import com.galsario.remote.utils.AppConfig;

class AccountRemoveClickListener implements View.OnClickListener {

    final FragmentGalsarioAccount galsarioAccount;
    AccountRemoveClickListener(FragmentGalsarioAccount galsarioAccount) {
        this.galsarioAccount = galsarioAccount;
    }

    @Override
    public void onClick(View v) {
        AppConfig.launchLogin(galsarioAccount.getActivity(), true, false);
        // Login is launched before the remove is committed; after removal the fragment is
        // detached, and getActivity on a detached fragment can return null.
        galsarioAccount.getActivity().getFragmentManager().beginTransaction()
                .remove(galsarioAccount)
                .commit();
    }
}
