/*
 * Click listener for a dialog that, whatever button index arrives, asks the ServerListProbe
 * returned for the account fragment to refresh its probes.
 */
package com.galsario.remote.preference;

import android.content.DialogInterface;

import com.galsario.remote.serverlist.ServerListProbe;

class AccountLogoutListener implements DialogInterface.OnClickListener {
    final FragmentGalsarioAccount account;

    AccountLogoutListener(FragmentGalsarioAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ServerListProbe probeThread = ServerListProbe.getInstance(account);
        probeThread.refreshProbes();
    }
}
