/*
 * Sends each login state change to the login activity's mHandler as message 4. The state goes
 * under "state", the session result code under "errCode" and its error text under "errInfo", so
 * the handler reads them on its own thread.
 */
package com.galsario.remote.cloud.portal;

import android.os.Bundle;
import android.os.Message;

import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;

class OOBELoginStateListener extends LoginManager.LoginObserver {
    final OOBELoginActivity activity;

    OOBELoginStateListener(final OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onStateChanged(final LoginManager.LoginSessionState ses, final LoginState.LoginStatus state) {
        OOBELoginActivity.log.trace("OOBELoginActivity::onLoginStateChanged state:" + state);
        final Bundle data = new Bundle();
        data.putSerializable("state", state);
        data.putInt("errCode", ses.getResultCode());
        data.putString("errInfo", ses.getErrorMessage());

        final Message msg = Message.obtain(activity.mHandler,
                4);
        msg.setData(data);
        msg.sendToTarget();
    }
}
