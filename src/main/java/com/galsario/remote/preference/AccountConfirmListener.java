/*
 * On click, launches login through AppConfig with flags true and false, then sets result code 1
 * and finishes the account screen.
 */
package com.galsario.remote.preference;

import android.view.View;

import com.galsario.remote.utils.AppConfig;

class AccountConfirmListener implements View.OnClickListener {
    final FragmentGalsarioAccount fragment;

    AccountConfirmListener(FragmentGalsarioAccount fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppConfig.launchLogin(fragment, true, false);
        // The result is set before finish so the caller receives code 1.
        fragment.setResult(1);
        fragment.finish();
    }
}
