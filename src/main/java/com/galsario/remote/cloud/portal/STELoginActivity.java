/*
 * Enterprise sign-in screen. onCreate builds the form and fills it from preferences. onStart
 * registers loginObserver with LoginManager and onStop removes it, so state changes reach
 * onLoginStateChanged only while the screen is started. A sign-in click is passed on as a message
 * to mHandler. doLogin stores the fields and configures CloudAccess, and the state callback then
 * shows progress, opens the next screen on ST_LOGIN, or on ST_LOGOUT turns the error code into a
 * dialog, a certificate choice or an activation. Dialogs use the managed showDialog API:
 * onCreateDialog builds each one once, and onPrepareDialog sets its text from the args Bundle or
 * from fields before each show.
 */
package com.galsario.remote.cloud.portal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.security.KeyChain;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.FirstOOBEActivity;
import com.galsario.remote.MainActivity;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.bean.SteUrlBean;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.crypto.HashUtil;
import com.galsario.remote.crypto.StringCipher;
import com.galsario.remote.dialog.PasscodeDialog;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.dialog.RefreshProgressDialog;
import com.galsario.remote.dialog.SslCertificateDialog;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.task.Task;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.BuildTagParser;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.DisplayUtils;

import java.net.URL;
import java.security.cert.X509Certificate;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enterprise sign-in: server URL, e-mail and password. The URL becomes the cloud host, and the
 * sign-in runs through LoginManager. A passcode request, a client certificate request and an
 * unactivated device are handled here; success opens the main screen.
 */
public class STELoginActivity extends FragmentActivity implements View.OnClickListener {
    static final Logger log = LoggerFactory.getLogger("ST-Main");

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DLG_PROGRESS = 0;
    private static final int DLG_MESSAGE = 1;
    private static final int DLG_NOT_ALLOWED = 3;
    private static final int DLG_LOGIN_TIMEOUT = 5;
    private static final int DLG_NOT_ACTIVATED = 6;
    private static final int DLG_SSL_CERTIFICATE_ERROR = 7;
    private static final int DLG_TASK_FAILED = 11;
    private static final int DLG_TASK_DONE = 12;
    private static final int DLG_BAD_URL = 13;
    private static final int DLG_PASSCODE = 14;
    private static final int DLG_PROXY_AUTH = 17;

    /**
     * Request code of the onboarding screen, checked in onActivityResult.
     */
    private static final int REQ_FIRST_OOBE = 106;

    AppPreferences prefs;

    /**
     * HTTP status of the last activation result, and its message.
     */
    int errorCode = 0;
    /**
     * errorMessage is the text of DLG_TASK_FAILED; errorCode picks DLG_TASK_DONE's text, where 200
     * gives the activated message and any other value gives the activated-and-sign-in one.
     */
    String errorMessage = null;

    EditText urlEditText;
    EditText emailEditText;
    EditText passwordEditText;
    Button signInButton;
    private CheckBox stayLoginCheckBox;

    /**
     * Read to enable sign-in, to choose the focused field and to allow auto sign-in; nothing in
     * this class writes them.
     */
    boolean urlValid = false;
    boolean emailValid = false;
    boolean passwordValid = false;

    /**
     * True until the first sign-out state has been seen; only then may the stored account sign
     * in by itself.
     */
    boolean firstLaunch = true;
    /**
     * Picks the DLG_LOGIN_TIMEOUT text: the first-time wording, or the plain one.
     */
    boolean loginTimeoutFirstTime = true;
    /**
     * Counts the login timeouts of this activity instance.
     */
    private int loginTimeouts = 0;
    /**
     * Lets clearSavedPwdOnce clear the stored password only once per instance.
     */
    private boolean clearPwdPending = true;
    /**
     * True only while a sign-in started by autoLogin is running. Every logout clears it, and
     * afterLoginSuccess passes it to the main screen as IS_AUTO_SIGNIN.
     */
    private boolean autoSignIn = false;
    /**
     * The last chain received in a state bundle; a bundle without a certificate keeps the previous
     * chain.
     */
    private X509Certificate[] certificates = null;

    Handler mHandler;
    LoginManager loginService;
    /**
     * A single instance, so onStop removes the same observer that onStart added.
     */
    private final LoginManager.LoginObserver loginObserver = new LoginStateHandler(this);

    /**
     * A running activation, cancelled in onDestroy.
     */
    private Task activateTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.trace("STELoginActivity::onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_frame);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            DisplayUtils.styleActionBar(this, actionBar);
            DisplayUtils.setupActionBar(this, actionBar);
        }

        if (savedInstanceState != null) {
            // Restored so that a recreated activity does not sign in by itself a second time.
            firstLaunch = savedInstanceState.getBoolean("firstLaunch", firstLaunch);
        }

        prefs = new AppPreferences(this);
        AppConfig.restoreSavedCredential(this);
        mHandler = new STELoginHandler(this);
        loginService = LoginManager.getInstance(getApplicationContext());

        findViews();
        initView();

        // The holder is reset on each creation; onPrepareDialog reads its notification for the
        // timeout message.
        FulongUserHolder.resetUser();
    }

    private void findViews() {
        LinearLayout pannelContent = (LinearLayout) findViewById(R.id.pannel_content);
        // The content is inflated into the frame's panel before the lookups below, because those
        // ids are in the inflated layout.
        LinearLayout content = (LinearLayout) getLayoutInflater().inflate(R.layout.account_content_login_ste, null);
        pannelContent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        urlEditText = (EditText) findViewById(R.id.url_text);
        emailEditText = (EditText) findViewById(R.id.email_text);
        passwordEditText = (EditText) findViewById(R.id.password_text);
        signInButton = (Button) findViewById(R.id.sign_in_btn);
        stayLoginCheckBox = (CheckBox) findViewById(R.id.stay_login_cb);
    }

    private void initView() {
        ((TextView) findViewById(R.id.pannel_title)).setText(R.string.ste_login_title);
        findViewById(R.id.pannel_sub_title).setVisibility(View.GONE);
        findViewById(R.id.pannel_title_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.oobe_title_line).setOnClickListener(this);

        passwordEditText.setTypeface(Typeface.DEFAULT);
        signInButton.setOnClickListener(this);

        new STELoginFirstFieldValidator(this, urlEditText);
        new STELoginSecondFieldValidator(this, emailEditText);
        new STELoginThirdFieldValidator(this, passwordEditText);
        passwordEditText.setOnKeyListener(new STELoginEnterKeyListener(this));

        // The last URL entered, else the configured cloud
        String url = prefs.getCloudTempPrefix();
        if (TextUtils.isEmpty(url)) {
            url = AppConfig.getCloudUrl(this);
        }
        urlEditText.setText(url);

        // With a stored account, its e-mail and its decrypted password are shown; a decrypt
        // failure leaves the password null, which shows as empty. Without a stored e-mail, the
        // e-mail of the last attempt is shown with an empty password.
        String email = prefs.getCloudEmail();
        String password = null;
        String enhanced = prefs.getCloudPwdEnhanced();
        if (!TextUtils.isEmpty(enhanced)) {
            try {
                password = StringCipher.getInstance(getApplicationContext()).decrypt(enhanced);
            } catch (Exception e) {
                log.error("STELoginActivity::initView e:" + e.toString());
            }
        }
        if (!TextUtils.isEmpty(email)) {
            emailEditText.setText(email);
            passwordEditText.setText(password);
        } else {
            emailEditText.setText(prefs.getCloudTempEmail());
            passwordEditText.setText("");
        }

        stayLoginCheckBox.setChecked(prefs.getStayLogin(true));
        stayLoginCheckBox.setOnCheckedChangeListener(new STELoginCheckedChangeListener(this));
        stayLoginCheckBox.post(new STELoginWindowTask(this));

        // Focus goes to the first invalid field, else to the password.
        if (!urlValid) {
            urlEditText.requestFocus();
        } else if (!emailValid) {
            emailEditText.requestFocus();
        } else {
            passwordEditText.requestFocus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the screen is started; state changes while it is stopped are not
        // delivered here.
        loginService.addObserver(loginObserver);
        DisplayUtils.applyDisplayMetrics(getWindowManager().getDefaultDisplay(), getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        loginService.removeObserver(loginObserver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate when the activity is recreated.
        outState.putBoolean("firstLaunch", firstLaunch);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final LinearLayout content = (LinearLayout) findViewById(R.id.frame_content_panel);
        // Swaps the panel background between its portrait and landscape drawables.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            content.setBackgroundResource(R.drawable.oobe_pannel_bg);
        } else {
            content.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
        }
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden on any click, before the action.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.sign_in_btn:
                // A service that is already signed in sends message 3; otherwise CloudAccess is
                // reset and message 1 is sent.
                if (loginService.getState().isStatus(LoginState.LoginStatus.ST_LOGIN)) {
                    mHandler.sendEmptyMessage(3);
                } else {
                    // A new sign-in starts without the flags and passcode of the last one
                    CloudAccess.getInstance(getApplicationContext()).reset(true);
                    mHandler.sendEmptyMessage(1);
                }
                break;

            case R.id.oobe_title_line:
                new AlertHelpFragment().show(getSupportFragmentManager(), "dialog");
                break;
        }
    }

    public void clickSignIn() {
        // Goes through onClick as a real tap does, so the keyboard hiding and the signed-in check
        // apply.
        signInButton.performClick();
    }

    /**
     * Hands the passcode to the cloud and signs in again; the verify request then sends it with
     * the verify key.
     */
    public void submitOtp(String passcode) {
        log.trace("STELoginActivity::submitOtp");
        CloudAccess.getInstance(getApplicationContext()).setSessionId(passcode);
        doLogin();
    }

    /**
     * Stores the fields as the temporary account, points the cloud at the URL and starts the
     * sign-in.
     */
    void doLogin() {
        // The URL is trimmed, the e-mail is trimmed and lowercased, and the password is used as
        // typed, spaces included.
        String url = urlEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim().toLowerCase();
        String password = passwordEditText.getText().toString();

        String enhanced = null;
        try {
            // If encryption fails the error is logged and null is stored as the temporary
            // password.
            enhanced = StringCipher.getInstance(getApplicationContext()).encrypt(password);
        } catch (Exception e) {
            log.error("STELoginActivity::doLogin e:", e);
        }
        prefs.setCloudTempPrefix(url);
        prefs.setCloudTempEmail(email);
        prefs.setCloudTempPwd(enhanced);
        // An e-mail other than the stored account's clears that account, so its password is never
        // paired with a different address; with no stored e-mail, equalsIgnoreCase(null) is false
        // and the clearing also runs.
        if (!email.equalsIgnoreCase(prefs.getCloudEmail())) {
            prefs.setCloudEmail("");
            prefs.setCloudPwdEnhanced("");
        }

        CloudAccess access = CloudAccess.getInstance(getApplicationContext());
        access.setHost(url);
        access.setClientId(new BuildTagParser(email).getVersionTag());
        access.setSecret(password);

        // The result comes back through loginObserver into onLoginStateChanged.
        loginService.login();
    }

    /**
     * An URL without scheme counts as https; https with a host and a valid port passes, http
     * does not (as on the activation and first-password screens).
     */
    boolean isUrlValid() {
        String url = urlEditText.getText().toString().trim();
        // The http scheme is rejected anywhere in the text, not only at the start.
        if (TextUtils.isEmpty(url) || url.contains(" ") || url.toLowerCase().contains("http://")) {
            return false;
        }
        // A bare host becomes its https form. A port above 65535 fails, and a missing port gives
        // -1, which passes; a port that does not parse throws and counts as invalid.
        if (!url.toLowerCase().startsWith("https://")) {
            url = "https://" + url;
        }
        try {
            URL u = new URL(url);
            return !TextUtils.isEmpty(u.getHost()) && u.getPort() <= 65535;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for the host of the consumer service, where no enterprise sign-in is possible.
     */
    boolean isStbUrl() {
        String url = urlEditText.getText().toString().trim().toLowerCase();
        String stbHost = getString(R.string.create_account_link_stb).toLowerCase();
        // The field matches when it equals the host or ends with it after a scheme; a trailing
        // slash or a path makes it not match.
        return url.equals(stbHost) || url.endsWith("//" + stbHost);
    }

    public void updateSignInButton() {
        boolean enable = urlValid && emailValid && passwordValid;
        // Clickable follows enabled, so a disabled button ignores clicks as well.
        signInButton.setEnabled(enable);
        signInButton.setClickable(enable);
    }

    void setLoginEnabled(boolean enable) {
        urlEditText.setEnabled(enable);
        emailEditText.setEnabled(enable);
        passwordEditText.setEnabled(enable);
        // Enabling rebuilds the button state from the three validity flags instead of turning it
        // on.
        if (enable) {
            updateSignInButton();
        } else {
            signInButton.setEnabled(false);
            signInButton.setClickable(false);
        }
    }

    /**
     * Sign-out: the account leaves the cloud and the fields are usable again.
     */
    void resetLoginState(boolean clearPassword) {
        if (clearPassword) {
            passwordEditText.setText("");
        }
        // The fields are usable again only after logout has been requested.
        loginService.logout();
        setLoginEnabled(true);
    }

    /**
     * Clears the stored password, only once.
     */
    void clearSavedPwdOnce() {
        if (clearPwdPending) {
            prefs.setCloudPwdEnhanced("");
            clearPwdPending = false;
        }
    }

    /**
     * Keeps the account and URL that signed in, then opens onboarding on the first run, else the
     * main screen. The password is kept by the login's policy step.
     */
    void afterLoginSuccess() {
        log.trace("STELoginActivity::afterLoginSuccess");
        // The temporary values written by doLogin become the stored account; an empty value leaves
        // the stored one as it is.
        String email = prefs.getCloudTempEmail();
        if (!TextUtils.isEmpty(email)) {
            prefs.setCloudEmail(email);
        }
        String url = prefs.getCloudTempPrefix();
        if (!TextUtils.isEmpty(url)) {
            prefs.setCloudPrefix(url);
            AppConfig.setCloudUrl(this, url);
        }
        ServerListProbe.getInstance(getApplicationContext()).clearProbes();

        // On the first run this activity stays open, and the result arrives in onActivityResult
        // with REQ_FIRST_OOBE.
        if (prefs.getFirstRun()) {
            startActivityForResult(new Intent(this, FirstOOBEActivity.class), REQ_FIRST_OOBE);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("IS_AUTO_SIGNIN", autoSignIn);
            startActivity(intent);
            // Finished so that Back does not return to the sign-in screen.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQ_FIRST_OOBE) {
            // A cancelled onboarding signs out and closes the screen. Any other result runs
            // afterLoginSuccess again, which stores the account once more and picks the next
            // screen from getFirstRun.
            if (resultCode == Activity.RESULT_CANCELED) {
                loginService.logout();
                finish();
            } else {
                afterLoginSuccess();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The first password of an activated account, with the code that signed in as one-time
     * password.
     */
    void goToInitPassword(boolean autoSubmit) {
        SteUrlBean bean = new SteUrlBean();
        bean.setSteLogin(true);
        // The text of the password field becomes the one-time password.
        bean.setOneTimePassword(passwordEditText.getText().toString());
        bean.setAutoSubmit(autoSubmit);

        Intent intent = new Intent(this, InitPasswordActivity.class);
        intent.putExtra("STE_URL_BEAN", bean);
        startActivity(intent);
        finish();
    }

    /**
     * The activation screen, for the URL and e-mail in the fields; a new activation code also
     * resets the password.
     */
    void goToActivationResetPwd(boolean steLogin) {
        // The trimmed URL and lowercased e-mail are saved as the temporary account before this
        // screen is left.
        prefs.setCloudTempPrefix(urlEditText.getText().toString().trim());
        prefs.setCloudTempEmail(emailEditText.getText().toString().trim().toLowerCase());

        SteUrlBean bean = new SteUrlBean();
        bean.setSteLogin(steLogin);

        Intent intent = new Intent(this, ActivateDeviceActivity.class);
        intent.putExtra("STE_URL_BEAN", bean);
        startActivity(intent);
        // Applies the slide animation pair on the way to the activation screen.
        overridePendingTransition(R.anim.push_right_in_ste, R.anim.push_left_out);
        finish();
    }

    /**
     * Activates the device with the password entered as activation code; LoginTaskListener
     * reports the result.
     */
    private void activateWithPassword() {
        try {
            // Uses the temporary e-mail from preferences, not the field.
            String email = prefs.getCloudTempEmail();
            // The activation code is the hex form of the SHA-1 digest of the password's bytes in
            // the platform default charset.
            String code = ByteUtils.bytesToHex(HashUtil.sha1(passwordEditText.getText().toString().getBytes()));
            showDialog(DLG_PROGRESS);
            activateTask = CloudAccess.getInstance(getApplicationContext()).execute(101, email, code, "0");
            activateTask.setListener(new LoginTaskListener(this));
            activateTask.execute();
        } catch (Exception e) {
            log.error("STELoginActivity::activateWithPassword e:", e);
        }
    }

    /**
     * Expects "state", "errCode", "errInfo" and optionally "certificate".
     */
    void onLoginStateChanged(Bundle bundle) {
        // A missing or unknown state leads into the switch below without further checks.
        LoginState.LoginStatus status = (LoginState.LoginStatus) bundle.getSerializable("state");
        int errCode = bundle.getInt("errCode");
        String errInfo = bundle.getString("errInfo");
        if (bundle.containsKey("certificate")) {
            certificates = (X509Certificate[]) bundle.getSerializable("certificate");
        }
        log.trace("STELoginActivity::onLoginStateChanged state:{} errCode:{}", status, errCode);

        switch (status) {
            case ST_LOGIN:
                dismissProgress();
                afterLoginSuccess();
                break;
            case ST_LOGOUT:
                dismissProgress();
                setLoginEnabled(true);
                handleLogout(errCode, errInfo);
                break;
            case ST_DOING_LOGIN:
                // The fields stay disabled and the progress dialog stays up until the next state
                // arrives.
                setLoginEnabled(false);
                showDialog(DLG_PROGRESS);
                break;
            case ST_UNKNOWN:
                // An unknown state asks the service to initialise, which leads to another state
                // change.
                loginService.initLogin();
                break;
            default:
                break;
        }
    }

    /**
     * dismissDialog throws when the dialog was never shown, and that exception is ignored here.
     */
    private void dismissProgress() {
        try {
            dismissDialog(DLG_PROGRESS);
        } catch (Exception e) {
        }
    }

    /**
     * errCode is the task state of the login's last answer.
     */
    private void handleLogout(int errCode, String errInfo) {
        // Cleared on every logout, so only a sign-in started by autoLogin that ends in ST_LOGIN
        // reports IS_AUTO_SIGNIN true.
        autoSignIn = false;
        CloudAccess access = CloudAccess.getInstance(getApplicationContext());

        switch (errCode) {
            case 0:
            case 1:
                // Only the first of these states in an activity's life tries an automatic sign-in.
                if (firstLaunch) {
                    firstLaunch = false;
                    autoLogin();
                }
                break;

            case 3:
                showDialog(DLG_NOT_ALLOWED);
                break;

            case 5: {
                Bundle b = new Bundle();
                b.putInt("TYPE", 2);
                showDialog(DLG_PROXY_AUTH, b);
                break;
            }

            case 6:
                // Only the first timeout offers to go on without the cloud
                loginTimeoutFirstTime = (0 == loginTimeouts++);
                showDialog(DLG_LOGIN_TIMEOUT);
                break;

            case 9:
                // Not activated, and the login did not activate it: with a one-time password flow
                // the password entered is the activation code, else the code is asked for.
                if (access.otpEnabled && !access.dataFlowEnabled) {
                    activateWithPassword();
                } else {
                    showDialog(DLG_NOT_ACTIVATED);
                }
                break;

            case 10:
            case 11:
            case 12: {
                Bundle b = new Bundle();
                b.putInt("CERT_ERR_CODE", errCode);
                // Removing the dialog makes onCreateDialog build it again, so it uses the
                // certificates received just now.
                removeDialog(DLG_SSL_CERTIFICATE_ERROR);
                showDialog(DLG_SSL_CERTIFICATE_ERROR, b);
                break;
            }

            case 13:
                // The server asks for a client certificate
                KeyChain.choosePrivateKeyAlias(this, new CertAliasCallback(this, access), null, null,
                        access.getHost(), access.getPort(), access.getCertAlias());
                break;

            // The login activated the device: 18 = 200, 17 = 202, 19 = failed
            case 17:
            case 18:
            case 19:
                // 18 gives 200 and 17 gives 202, which picks DLG_TASK_DONE's text; 19 gives 0.
                errorCode = (18 == errCode) ? 200 : (17 == errCode) ? 202 : 0;
                errorMessage = TextUtils.isEmpty(errInfo) ? getString(R.string.activate_diag_err_title) : errInfo;
                mHandler.sendEmptyMessage(5);
                break;

            default:
                // Covers every code not handled above.
                if (!TextUtils.isEmpty(access.verifyKey)) {
                    // The server wants a passcode with the verify key it sent
                    Bundle b = new Bundle();
                    b.putString("message", TextUtils.isEmpty(errInfo) ? getString(R.string.ste_passcode_title) : errInfo);
                    showDialog(DLG_PASSCODE, b);
                } else {
                    Bundle b = new Bundle();
                    b.putString("message", TextUtils.isEmpty(errInfo) ? getString(R.string.oobe_login_diag_err_text) : errInfo);
                    // An exception from showing the message is ignored.
                    try {
                        showDialog(DLG_MESSAGE, b);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    /**
     * Signs the stored account in when it stays signed in, unless the caller asked not to;
     * otherwise the stored password is dropped.
     */
    private void autoLogin() {
        Bundle extras = getIntent().getExtras();
        // This extra skips everything, including the clearing of the password.
        if (extras != null && extras.getBoolean("DONOT_SIGNIN", false)) {
            return;
        }
        if (prefs.getStayLogin(true) && urlValid && emailValid && passwordValid) {
            autoSignIn = true;
            // Goes through onClick, so an already signed-in state takes the message 3 branch.
            signInButton.performClick();
        } else {
            passwordEditText.setText("");
            prefs.setCloudPwdEnhanced("");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // An id not handled below returns null.
        Dialog dialog = null;
        switch (id) {
            case DLG_PROGRESS: {
                RefreshProgressDialog dlg = new RefreshProgressDialog(this);
                dlg.setMessage(getString(R.string.oobe_login_diag_title));
                dlg.setIndeterminate(true);
                dlg.setCancelable(false);
                // Pressing the button sends message 2 to mHandler; the dialog cannot be cancelled
                // in any other way.
                dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel_button),
                        mHandler.obtainMessage(2));
                dialog = dlg;
                break;
            }
            case DLG_MESSAGE:
                // The fixed message set here is replaced in onPrepareDialog before each show.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.oobe_login_diag_err_title)
                        .setMessage(R.string.oobe_login_diag_err_text).setCancelable(true)
                        .setNegativeButton(R.string.ok_button, new STELoginRetryListener(this)).create();
                break;
            case DLG_NOT_ALLOWED:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.oobe_login_diag_not_allow_title)
                        .setMessage(R.string.oobe_login_diag_not_allow_text).setCancelable(true)
                        .setNegativeButton(R.string.ok_button, new STELoginFinishListener(this)).create();
                break;
            case DLG_LOGIN_TIMEOUT: {
                // The message set here is replaced in onPrepareDialog before each show, depending
                // on loginTimeoutFirstTime.
                AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.oobe_logintimeout_diag_title)
                        .setMessage(R.string.oobe_logintimeout_firsttime_diag_err_desc).setCancelable(true)
                        .setPositiveButton(R.string.ok_button, new STELoginDismissLogoutListener(this))
                        .setNegativeButton(R.string.cancel_button, new STELoginLogoutListener(this)).create();
                alert.setOnShowListener(new STELoginDialogShowListener(this));
                dialog = alert;
                break;
            }
            case DLG_NOT_ACTIVATED:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.activate_title)
                        .setMessage(R.string.ste_login_not_activated_text).setCancelable(true)
                        .setPositiveButton(R.string.ste_login_activate_button, new STELoginEnableListener(this))
                        .setNegativeButton(R.string.cancel_button, new STELoginDialogDismissListener(this)).create();
                break;
            case DLG_SSL_CERTIFICATE_ERROR:
                // The chain is chosen when the dialog is built; handleLogout removes the dialog
                // before each show so that it is rebuilt.
                dialog = (certificates != null && certificates.length > 0)
                        ? new SslCertificateDialog(this, null, certificates)
                        : new SslCertificateDialog(this, null);
                break;
            case DLG_TASK_FAILED:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.activate_diag_err_title)
                        .setMessage(R.string.activate_diag_err_title).setCancelable(true)
                        .setPositiveButton(R.string.ste_login_retry_button, new STELoginRetryListener2(this))
                        .setNegativeButton(R.string.cancel_button, new STELoginDismissListener2(this)).create();
                break;
            case DLG_TASK_DONE:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.activate_diag_success_title)
                        .setMessage(R.string.ste_login_activated_text).setCancelable(false)
                        .setNegativeButton(R.string.ok_button, new STELoginClearListener(this)).create();
                break;
            case DLG_BAD_URL:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.oobe_login_diag_err_title)
                        .setMessage(R.string.oobe_input_galsario_center_err_dec).setCancelable(true)
                        .setNegativeButton(R.string.ok_button, new STELoginFocusListener(this)).create();
                break;
            case DLG_PASSCODE:
                dialog = new PasscodeDialog(this);
                break;
            case DLG_PROXY_AUTH:
                dialog = new ProxyAuthDialog(this);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
            case DLG_MESSAGE:
                ((AlertDialog) dialog).setMessage(args.getString("message"));
                break;
            case DLG_LOGIN_TIMEOUT: {
                String message = getString(loginTimeoutFirstTime ? R.string.oobe_logintimeout_firsttime_diag_err_desc
                        : R.string.oobe_logintimeout_diag_err_desc);
                // When the user holder carries a notification with info, its text goes above the
                // timeout message on a line of its own.
                if (FulongUserHolder.hasNotification() && FulongUserHolder.getUser().getNotification().getInfo() != null) {
                    message = FulongUserHolder.getUser().getNotification().getInfo().getText() + "\n" + message;
                }
                ((AlertDialog) dialog).setMessage(message);
                break;
            }
            case DLG_SSL_CERTIFICATE_ERROR:
                ((SslCertificateDialog) dialog).showErrorMessage(args);
                break;
            case DLG_TASK_FAILED:
                ((AlertDialog) dialog).setMessage(errorMessage);
                break;
            case DLG_TASK_DONE:
                ((AlertDialog) dialog).setMessage(getString(200 == errorCode ? R.string.ste_login_activated_text
                        : R.string.ste_login_activated_signin_text));
                break;
            case DLG_PASSCODE:
                ((PasscodeDialog) dialog).prepareDialog(args);
                break;
            case DLG_PROXY_AUTH:
                // The shown args are given TYPE 2 before prepare reads them.
                args.putInt("TYPE", 2);
                ((ProxyAuthDialog) dialog).prepare(args);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // An activation still running is cancelled when the screen is destroyed.
        if (activateTask != null) {
            activateTask.cancel();
            activateTask = null;
        }
        super.onDestroy();
    }

    /**
     * What the enterprise sign-in needs, shown from the title.
     */
    public static class AlertHelpFragment extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Shown without a title; the OK button in the layout gets an STELoginDismissListener
            // bound to this fragment.
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.account_alert_help_ste, container, false);
            v.findViewById(R.id.account_alert_help_button_ok).setOnClickListener(new STELoginDismissListener(this));
            return v;
        }
    }
}
