/*
 * Turns login state changes into a message with what 4 for STELoginActivity's handler. The status,
 * result code and error message go into a Bundle. The certificate chain is added only when it is
 * non-null and not empty, so receivers must treat "certificate" as optional.
 */
package com.galsario.remote.cloud.portal;

import android.os.Bundle;
import android.os.Message;

import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;

import java.security.cert.X509Certificate;

class LoginStateHandler extends LoginManager.LoginObserver {

    final STELoginActivity activity;

    LoginStateHandler(STELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onStateChanged(LoginManager.LoginSessionState sessionState, LoginState.LoginStatus status) {
        STELoginActivity.log.trace("state:{}", status);
        Bundle bd = new Bundle();
        bd.putSerializable("state", status);
        bd.putInt("errCode", sessionState.getResultCode());
        bd.putString("errInfo", sessionState.getErrorMessage());

        final X509Certificate[] certificates = sessionState.getCertificates();
        if (certificates != null && certificates.length > 0) {
            bd.putSerializable("certificate", certificates);
        }

        final Message message = Message.obtain(activity.mHandler, 4);
        message.setData(bd);
        message.sendToTarget();
    }
}
