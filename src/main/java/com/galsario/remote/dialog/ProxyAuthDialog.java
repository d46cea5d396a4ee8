/*
 * Asks for a proxy user name and password, stores them in app preferences, and then triggers an
 * action in the owner activity. prepare sets the title from the system proxy and records the
 * action type. On OK the password is encrypted with StringCipher, both values are saved, and
 * OwnerActivityDispatcher is posted to run the action for that type. The key listeners move focus
 * from the user field to the password field and let Enter submit.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.crypto.StringCipher;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyAuthDialog extends AlertDialog implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");


    private EditText userEdit;
    EditText pwdEdit;
    /**
     * Selects the owner action in OwnerActivityDispatcher. There, 4 maps to no action, and it
     * stays 4 until prepare overwrites it.
     */
    int type = 4;

    public ProxyAuthDialog(Context context) {
        super(context);
        // The context must be an Activity, because the dispatcher casts getOwnerActivity() to a
        // specific screen class.
        setOwnerActivity((Activity) context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK is handled here; Cancel closes the dialog with nothing saved.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppPreferences prefs = new AppPreferences(getContext());
            String user = userEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();
            String encrypted = null;
            try {
                // If encryption throws, the error is logged and nothing is stored or retried.
                encrypted = StringCipher.getInstance(getContext()).encrypt(pwd);
            } catch (Exception e) {
                logger.error("ProxyAuthorizationDialog::onClick e:" + e.toString());
                return;
            }
            // The name and the encrypted password are saved only after encryption succeeds, so a
            // failure leaves the stored pair unchanged.
            prefs.setProxyName(user);
            prefs.setProxyPwd(encrypted);
            notifyOwner();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("ProxyAuthorizationDialog::onCreate+");
        final LayoutInflater factory = getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.proxy_dialog, null);
        setView(textEntryView);
        bindViews(textEntryView);
        setupListeners();
        super.onCreate(savedInstanceState);
        logger.trace("ProxyAuthorizationDialog::onCreate-");
    }


    private void bindViews(View inView) {
        userEdit = (EditText) inView.findViewById(R.id.name_edittext);
        pwdEdit = (EditText) inView.findViewById(R.id.pwd_edittext);
    }


    @Override
    public void onDismiss(DialogInterface diInterface) {
    }


    private void notifyOwner() {
        // A Handler created here binds to the calling thread's looper, so the owner's action runs
        // after this click callback returns rather than inside it.
        new Handler().post(new OwnerActivityDispatcher(this));
    }


    private void setupListeners() {
        userEdit.setOnKeyListener(new ProxyUserKeyListener(this));
        pwdEdit.setOnKeyListener(new ProxyPasswordKeyListener(this));
        setTitle(getContext().getResources().getString(R.string.proxy_auth_title));
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok_button), this);
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button), this);
        setOnDismissListener(this);
    }

    /**
     * Must be called after onCreate because it writes to the edit fields, and data must not be
     * null. Example: host h and port 8080 give the title plus a new line and "h : 8080"; with no
     * host, the title is the plain string.
     */
    public void prepare(Bundle data) {
        logger.trace("ProxyAuthorizationDialog::onPrepareDialog+");
        String proxyHost = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();

        String title = getContext().getString(R.string.proxy_auth_title);
        if (!TextUtils.isEmpty(proxyHost)) {
            title += "\n" + proxyHost.toString() + " : " + port;
        }
        setTitle(title);
        // A Bundle without TYPE gives 0, which the dispatcher treats as no action.
        type = data.getInt("TYPE", 0);
        userEdit.setText("");
        pwdEdit.setText("");
        logger.trace("ProxyAuthorizationDialog::onPrepareDialog-");
    }
}
