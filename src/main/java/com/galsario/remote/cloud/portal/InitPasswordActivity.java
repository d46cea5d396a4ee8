/*
 * Screen for setting the first password of a cloud account from email, server URL, password and
 * confirmation fields, using a one-time password taken from the launching intent. onCreate reads
 * the extras, builds the views and pre-fills the fields from preferences. A button click runs
 * validateInput and isInputFilled, stores URL and email with saveInput, shows the progress dialog
 * and starts a task in submitInitPassword. The task reports through onTaskState, which records
 * resultCode and errorMessage and forwards resultCode to the handler. Dialogs chosen by numeric id
 * show each outcome, and resultCode and errorMessage survive recreation through the saved instance
 * state.
 */
package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.task.Task;
import com.galsario.remote.bean.SteUrlBean;
import com.galsario.remote.crypto.HashUtil;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.dialog.SslCertificateDialog;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.utils.EmailUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.StEditText;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitPasswordActivity extends Activity implements View.OnClickListener,
        View.OnFocusChangeListener, Task.TaskListener {
    static final Logger LOG = LoggerFactory
            .getLogger("ST-Main");

    /**
     * Source and store of the temporary URL and email; it is created in onCreate before initViews
     * reads from it.
     */
    private AppPreferences preferences;

    private StEditText emailText;
    /**
     * These fields are package-private, so other classes in this package can reach them directly.
     */
    StEditText passwordText;
    StEditText passwordConfirmText;
    Button initPasswordButton;
    private TextView panelTitle;
    private LinearLayout panelContent;
    private TextView urlTitle;
    private EditText urlText;

    private String email;
    private String password;
    private String serverUrl;
    /**
     * Hex form of HashUtil.sha1 over the password bytes; it is set in submitInitPassword and sent
     * unless dataFlowEnabled is on.
     */
    private String encryptedPassword;

    private CloudAccess accountManager = null;
    private int unusedCounter = 0;
    Boolean unusedFlag = false;

    /**
     * Hex digest of the one-time password from the extras; while it is null or empty,
     * submitInitPassword shows dialog 1 instead of sending.
     */
    private String oneTimePassword = null;

    /**
     * Error code kept by validateInput: 0 none, 1 empty email, 2 bad URL, 4 password mismatch;
     * getInputErrorMessage turns it into the dialog 7 text.
     */
    private int inputError = 0;
    private SteUrlBean steUrlBean = null;

    /**
     * Last apiState reported by the task; it stays -1 until the first report arrives.
     */
    int resultCode = -1;
    private Handler handler = null;
    boolean caLogged = false;

    /**
     * First server error for a result of 400 or more; getTaskErrorMessage prefers it over the
     * generic texts.
     */
    private String errorMessage = null;

    Task task = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.trace("InitPassword::onCreate+");
        super.onCreate(savedInstanceState);

        preferences = new AppPreferences(this);

        setTitle("");
        setContentView(R.layout.account_frame);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The raw one-time password is read from the extras, and only its hash is kept.
            final String otp = bundle.getString("ONE_TIME_PWD", null);
            caLogged = bundle.getBoolean("CA_LOGGED", false);
            if (!TextUtils.isEmpty(otp)) {
                try {
                    // If hashing throws, oneTimePassword is left as it was, so a missing value
                    // later shows up as dialog 1 or as an unfilled form.
                    oneTimePassword = ByteUtils.bytesToHex(HashUtil.sha1(otp
                            .getBytes()));
                } catch (Exception e) {
                }
            }

            steUrlBean = (SteUrlBean) bundle
                    .getSerializable("STE_URL_BEAN");

            // This runs after the ONE_TIME_PWD extra is handled, so a non-empty bean one-time
            // password replaces the hash taken from that extra.
            if (steUrlBean != null
                    && !TextUtils.isEmpty(steUrlBean.getOneTimePassword())) {
                try {
                    oneTimePassword = ByteUtils.bytesToHex(HashUtil
                            .sha1(steUrlBean.getOneTimePassword().getBytes()));
                } catch (Exception e) {
                }
            }
        }

        accountManager = CloudAccess.getInstance(getApplicationContext());

        // The handler must exist before initViews, because an auto-submit there can start a task
        // whose onTaskState posts to it.
        initHandler();

        // init content layout
        findViews();
        // findViews has to run first, because initViews works on the views it looks up.
        initViews();
        // initialize actionbar
        DisplayUtils.setupActionBar(this, getActionBar());

        LOG.trace("InitPassword::onCreate-");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initHandler() {
        handler = new InitPasswordHandler(this);
    }

    ;

    private void findViews() {
        panelTitle = (TextView) findViewById(R.id.pannel_title);
        panelContent = (LinearLayout) findViewById(R.id.pannel_content);
        // The content panel is inflated and added to pannel_content before the fields are looked
        // up; the findViewById calls below find them only once the panel is attached.
        LinearLayout signinPanel = (LinearLayout) getLayoutInflater().inflate(
                R.layout.account_content_init_pwd, null);
        panelContent.addView(signinPanel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emailText = (StEditText) findViewById(R.id.email_text);
        passwordText = (StEditText) findViewById(R.id.password_text);
        passwordConfirmText = (StEditText) findViewById(R.id.password_confirm);
        initPasswordButton = (Button) findViewById(R.id.initpassword_btn);
        urlTitle = (TextView) findViewById(R.id.url_title);
        urlText = (EditText) findViewById(R.id.url_text);

    }

    private void initViews() {
        panelTitle.setText(R.string.initpassword_title);

        passwordText.setTypeface(Typeface.DEFAULT);
        passwordConfirmText.setTypeface(Typeface.DEFAULT);

        initPasswordButton.setOnClickListener(this);
        // The button starts disabled; updateButtonState turns it on once every field holds text
        // and has no error set.
        initPasswordButton.setClickable(false);
        initPasswordButton.setEnabled(false);

        emailText.setOnFocusChangeListener(this);
        passwordText.setOnFocusChangeListener(this);
        passwordConfirmText.setOnFocusChangeListener(this);
        urlText.setOnFocusChangeListener(this);

        // One watcher instance is shared by all four fields, so an edit in any of them reaches the
        // same handler.
        EmailTextWatcher emailTextWatcher = new EmailTextWatcher(this);

        emailText.addTextChangedListener(emailTextWatcher);
        passwordText.addTextChangedListener(emailTextWatcher);
        passwordConfirmText.addTextChangedListener(emailTextWatcher);
        urlText.addTextChangedListener(emailTextWatcher);

        InitPasswordKeyListener keyListener = new InitPasswordKeyListener(this);
        emailText.setOnKeyListener(keyListener);
        passwordText.setOnKeyListener(keyListener);
        passwordConfirmText.setOnKeyListener(keyListener);
        urlText.setOnKeyListener(keyListener);

        // initialize default values for input entries
        serverUrl = preferences.getCloudTempPrefix();
        email = preferences.getCloudTempEmail();
        emailText.setText(email);
        urlText.setText(serverUrl);

        // In enterprise mode the URL and email fields are locked, so only the password fields can
        // be edited.
        if (AppConfig.isEnterprise()) {
            urlText.setEnabled(false);
            urlText.setBackgroundColor(Color.LTGRAY);
            emailText.setEnabled(false);
            emailText.setBackgroundColor(Color.LTGRAY);
        }

        if (ProductPolicy.PolicyProvider
                .isSte()) {
            if (steUrlBean != null && !TextUtils.isEmpty(steUrlBean.getPassword())) {
                passwordText.setText(steUrlBean.getPassword());
                passwordConfirmText.setText(steUrlBean.getPassword());

                // Auto-submit goes through onClick, so the pre-filled values still pass the same
                // validation, network check and submit path as a manual tap.
                if (steUrlBean.isAutoSubmit()) {
                    initPasswordButton.performClick();
                }
            }
        }

        // Focus goes to the first field still empty, in the order URL, email, password.
        if (TextUtils.isEmpty(serverUrl)) {
            // no url yet
            urlText.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            // url but no email
            emailText.requestFocus();
        } else {
            // with url and email
            passwordText.requestFocus();
        }
    }

    /**
     * Starts the login screen through AppConfig.launchLogin and then closes this screen.
     */
    final void finishSetup() {
        // launch main login
        AppConfig.launchLogin(this, true, false);

        finish();
    }

    /**
     * URL and email are trimmed before they are stored, but the password is taken untrimmed. The
     * method always returns true.
     */
    private boolean saveInput() {
        String urlText_c = urlText.getText().toString().trim();
        String emailText_c = emailText.getText().toString().trim();

        // Save data into preferences
        preferences.setCloudTempPrefix(urlText_c);
        preferences.setCloudTempEmail(emailText_c);

        serverUrl = urlText_c;
        email = emailText_c;
        password = passwordText.getText().toString();

        return true;
    }

    /**
     * encryptedPassword is computed before the try block below, so it is ready when the task
     * arguments are built.
     */
    private void submitInitPassword() {
        try {
            encryptedPassword = ByteUtils.bytesToHex(HashUtil.sha1(password
                    .getBytes()));
        } catch (Exception e) {

        }

        try {
            if (!TextUtils.isEmpty(oneTimePassword)) {
                final String inc_domain = "@@@@@@";
                // The marker must start at index 2 or later: "ab@@@@@@x" becomes "ab", while
                // "a@@@@@@x" (marker at index 1) stays unchanged.
                if (email.contains(inc_domain)
                        && (email.indexOf(inc_domain) > 1)) {
                    email = email.substring(0, email.indexOf(inc_domain));
                }

                // the first password is set on the server of the URL field
                accountManager.setHost(serverUrl);

                // By default the hex hash is sent; when dataFlowEnabled is true the raw password
                // is sent instead.
                String _pwd = encryptedPassword;
                if (CloudAccess.getInstance(
                        getApplicationContext()).dataFlowEnabled.booleanValue()) {
                    _pwd = password;
                }

                task = accountManager.execute(
                        102,
                        email,
                        oneTimePassword, _pwd);
                // The listener is attached before execute, so onTaskState receives every state the
                // task reports.
                task.setListener(this);

                task.execute();

            } else {
                // With no one-time password nothing is sent; dialog 1 shows the text from
                // getTaskErrorMessage, which onPrepareDialog applies.
                showDialog(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored enhanced password, opens ActivateDeviceActivity and closes this screen.
     */
    final void goToActivateDevice() {

        preferences.setCloudPwdEnhanced((String)null);

        Intent homeIntent = new Intent();
        homeIntent.setClass(getApplicationContext(),
                ActivateDeviceActivity.class);
        startActivity(homeIntent);

        finish();

    }

    // ***************************************************************
    // Implementation of OnClickListener interface
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden before any dialog opens, so the dialog is not covered.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (v.getId() == R.id.initpassword_btn) {
            // validateInput runs first because it sets inputError, which decides the dialog 7
            // text. If it passes but isInputFilled fails, inputError is 0 and the generic error
            // text is shown.
            if (!validateInput()) {// Check for Input Validation
                showDialog(7);
                return;
            }
            if (!isInputFilled()) {
                showDialog(7);
                return;
            }
            if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                saveInput();// store input in preferences
                // The progress dialog is shown before the task starts, so the task's result
                // arrives while it is on screen.
                showDialog(0);
                submitInitPassword();
            } else {
                // When offline, nothing is saved or sent and only the network error dialog opens.
                showDialog(8);
            }

        }
    }

    // ***********************************************************
    // Implementation of OnFocusChangeListener Interface
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    // ******************************************************
    // Implementation of TaskListener Interface
    @Override
    public void onTaskState(Task task,
                            Task.TaskStatus state) {
        LOG.debug("InitPassword::onTaskStatusChange:" + state.taskState);
        // Every reported state overwrites resultCode, and the handler receives it as the message's
        // what value.
        resultCode = state.apiState;
        // Below 400, errorMessage keeps any earlier value, so an old server message can still be
        // shown later.
        if (resultCode >= 400) {
            errorMessage = AppConfig
                    .getFirstError(state);
        }
        Message status = handler.obtainMessage(resultCode);
        handler.sendMessage(status);
    }

    @Override
    public void onTaskDone(Task task) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The panel background is swapped for portrait or landscape when the configuration
        // changes.
        LinearLayout frameView = (LinearLayout) findViewById(R.id.frame_content_panel);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            frameView.setBackgroundResource(R.drawable.oobe_pannel_bg);
        } else {
            frameView.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
        }
    }

    // ********************************************************
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        // Each showDialog id maps to one dialog here; an id without a case returns null.
        Dialog dialog = null;

        switch (id) {
            case 7: {
                // The message set here is a placeholder; onPrepareDialog replaces it with the
                // current input error each time the dialog is shown.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.initpassword_diag_err_title))
                        .setMessage(getString(R.string.initpassword_diag_failed_text))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button), new InitPasswordClearListener(this))
                        .create();
                break;
            }

            case 0: {
                // The progress dialog cannot be cancelled with back; it closes only through its
                // Cancel button listener or through other code.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.initpassword_diag_title));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                DialogInterface.OnClickListener listener = new InitPasswordDismissListener(this);
                progressDialog.setButton(getString(R.string.cancel_button), listener);
                dialog.setOnShowListener(new InitPasswordShowListener(this));
                break;
            }

            case 1: {
                // Dialog 1 reports a failure to send; its message is refreshed in onPrepareDialog.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.initpassword_diag_err_title))
                        .setMessage(getString(R.string.initpassword_diag_err_text))
                        .setNegativeButton(getString(R.string.ok_button), new InitPasswordRetryListener(this)).create();
                break;
            }

            case 17:
                dialog = new ProxyAuthDialog(
                        this);
                break;

            case 8:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.initpassword_diag_err_title))
                        .setMessage(getString(R.string.oobe_login_diag_network_err_text)).setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button), new InitPasswordConfirmListener(this))
                        .create();
                break;
            case 10:
                DialogInterface.OnClickListener btnListener_success = new InitPasswordSuccessListener(this);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.initpassword_diag_init_success))
                        .setMessage(getString(R.string.initpassword_diag_init_success_text))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button), btnListener_success)
                        .create();
                break;

            // Dialog 9 is the certificate dialog, built with a listener that returns to this
            // activity.
            case 9:
                DialogInterface.OnClickListener btnListener = new InitPasswordBackListener(this);

                dialog = new SslCertificateDialog(this, btnListener);
                break;

        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
        // Runs before every display, unlike onCreateDialog, so the messages of dialogs 7 and 1
        // always match the current inputError, errorMessage and resultCode.
        switch (id) {
            case 7:
                String message = getInputErrorMessage();
                ((AlertDialog) dialog).setMessage(message);
                break;

            case 1:
                ((AlertDialog) dialog).setMessage(getTaskErrorMessage());
                break;

            case 17:
                // The proxy dialog is prepared with TYPE 7 placed in the dialog's bundle.
                bundle.putInt("TYPE",
                        7);
                ((ProxyAuthDialog) dialog).prepare(bundle);
                break;
            default:
                break;
        }

        super.onPrepareDialog(id, dialog, bundle);

    }

    /**
     * Under the STE policy with otpEnabled, a missing one-time password fails the check first.
     * After that, any empty trimmed email or URL, or any empty password field, fails it.
     */
    private boolean isInputFilled() {
        String emailText_c = emailText.getText().toString().trim()
                .toLowerCase();
        String passwordText_c = passwordText.getText().toString();
        String confirm = passwordConfirmText.getText()
                .toString();
        String url = urlText.getText().toString().trim().toLowerCase();

        if (ProductPolicy.PolicyProvider
                .isSte()) {
            if (CloudAccess
                    .getInstance(getApplicationContext()).otpEnabled
                    && TextUtils.isEmpty(oneTimePassword)) {
                return false;
            }
        }

        if ((TextUtils.isEmpty(emailText_c))
                || (TextUtils.isEmpty(url))
                || (TextUtils.isEmpty(passwordText_c))
                || (TextUtils.isEmpty(confirm))

        ) {
            return false;
        }
        return true;
    }

    ;

    // **********************************************************
    private boolean validateInput() {
        String urlText_c = urlText.getText().toString();
        String emailText_c = emailText.getText().toString();
        String passwordText_c = passwordText.getText().toString();
        String confirm = passwordConfirmText.getText()
                .toString();
        inputError = 0;

        // check if email is missing
        if (TextUtils.isEmpty(emailText_c.trim())) {
            inputError = 1;
        }

        // check if Url has space in it, uses http:// or is invalid
        if (urlText_c != null) {
            if (urlText_c.contains(" ")) {
                inputError = 2;
            } else if (urlText_c.toLowerCase().contains("http://")) {
                inputError = 2;
            } else {
                boolean ui_url_ok = EmailUtils.isValidUrl(urlText_c);
                if (ui_url_ok == false) {
                    inputError = 2;
                }
            }
        } else {
            inputError = 2;
        }

        if (!passwordText_c.equals(confirm)) {
            LOG.trace("InitPassword:checkInput pwd and pwd_confirm differ");
            inputError = 4;
        }

        return inputError == 0 ? true : false;
    }

    ;

    /**
     * A server message is preferred. Without one, a result from 401 to 423 uses the timeout text
     * and anything else uses the failed text; for example, 500 without a message gives the failed
     * text.
     */
    private String getTaskErrorMessage() {

        String message;
        if (!TextUtils.isEmpty(errorMessage)) {
            message = errorMessage;
        } else {
            if (resultCode >= 401 && resultCode <= 423) {
                message = getString(R.string.cloud_access_timeout_text);
            } else {
                message = getString(R.string.initpassword_diag_failed_text);
            }
        }
        return message;
    }

    /**
     * Codes 0, 4 and any unknown value all fall back to initpassword_diag_err_text.
     */
    private String getInputErrorMessage() {
        String message = getString(R.string.initpassword_diag_err_text);
        switch (inputError) {
            case 0:// no input error

                break;
            case 1: // Invalid Email
                message = getString(R.string.oobe_login_diag_err_text_ste);
                break;
            case 2: // Invalid Url
                message = getString(R.string.oobe_input_galsario_center_err_dec);
                break;
            case 4: // passwords differ
                message = getString(R.string.initpassword_diag_err_text);
                break;
            default:

                break;
        }
        return message;
    }

    ;

    // ***************************************************
    public void clickInitButton() {
        initPasswordButton.performClick();
    }

    /**
     * Update the ENABLED state of 'OK'
     */
    protected void updateButtonState() {
        String urlText_c = urlText.getText().toString();
        String emailText_c = emailText.getText().toString();
        String passwordText_c = passwordText.getText().toString();
        String confirm = passwordConfirmText.getText()
                .toString();

        if (urlText_c.length() > 0 && urlText.getError() == null
                && emailText_c.length() > 0 && emailText.getError() == null
                && passwordText_c.length() > 0 && passwordText.getError() == null
                && confirm.length() > 0
                && passwordConfirmText.getError() == null) {
            initPasswordButton.setClickable(true);
            initPasswordButton.setEnabled(true);
        } else {
            initPasswordButton.setClickable(false);
            initPasswordButton.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // In enterprise mode with no network, the login screen is launched each time this screen
        // resumes; this screen itself is not finished.
        if (!NetworkUtils
                .isNetworkConnected(this)) {
            if (AppConfig.isEnterprise()) {
                AppConfig.launchLogin(this, true, false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // resultCode and errorMessage are saved so that dialog texts built from them stay correct
        // after recreation.
        savedInstanceState.putInt("resultCode", resultCode);
        savedInstanceState.putString("error_message", errorMessage);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        errorMessage = savedState.getString("error_message");
        resultCode = savedState.getInt("resultCode");
        super.onRestoreInstanceState(savedState);
    }

}
