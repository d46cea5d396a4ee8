/*
 * Click handler for the help dialog's link: it builds an http URL from a host string resource and
 * opens it with ACTION_VIEW.
 */
package com.galsario.remote.cloud.portal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.co.soliton.securedesktop.client.R;

/**
 * Opens the account creation page of the help dialog's link in a browser.
 */
class HelpLinkClickListener implements View.OnClickListener {
    final OOBELoginActivity.HelpDialogFragment fragment;

    HelpLinkClickListener(OOBELoginActivity.HelpDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://" + fragment.getResources().getString(R.string.create_account_link_stb)));
        // NO_HISTORY keeps the opened activity off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        fragment.startActivity(intent);
    }
}
