/*
 * Handles the result of a client-certificate choice made for STELoginActivity. The chosen alias,
 * empty or not, is stored in CloudAccess first. A non-empty alias then retries the login, and an
 * empty one finishes the activity, with each outcome posted through the activity's runOnUiThread.
 */
package com.galsario.remote.cloud.portal;

import android.security.KeyChainAliasCallback;
import android.text.TextUtils;

import com.galsario.remote.api.CloudAccess;

class CertAliasCallback implements KeyChainAliasCallback {

    final CloudAccess sessionStore;
    final STELoginActivity activity;

    CertAliasCallback(STELoginActivity activity, CloudAccess state) {
        this.activity = activity;
        this.sessionStore = state;
    }

    @Override
    public void alias(final String alias) {
            STELoginActivity.log.trace("alias:{}", alias);

            // set alias name
            sessionStore.setCertAlias(alias);

            final CertAliasLoginRunnable retryRunnable = new CertAliasLoginRunnable(this);
            // TextUtils.isEmpty covers both null and "", so cancelling the chooser takes the
            // finish path.
            if (!TextUtils.isEmpty(alias)) {
                STELoginActivity.log.info("After user chosen the client certificate, retry login, alias:{}", alias);
                activity.runOnUiThread(retryRunnable);
            } else {
                STELoginActivity.log.info("No client certificate alias chosen, finish activity, alias:{}", alias);
                activity.runOnUiThread(new CertAliasFinishRunnable(this));
            }

    }
}
