/*
 * Account-creation screen: the user types an email and a password twice, and validateInputs
 * enables the create button only when all three fields are filled and free of errors. Pressing
 * create first requires accepted terms of service, then raises sessionId and posts message 1 to
 * the handler. requestCreateAccount reads the fields, shows the progress dialog and starts the
 * AccountLoginState session with the email and password. Results return through handleViewUpdate,
 * which drops stale or cancelled updates and then either saves the email and finishes with
 * RESULT_OK or opens an error dialog built in onCreateDialog and refreshed in onPrepareDialog.
 */
package com.galsario.remote.cloud.portal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.bean.SessionInfo;
import com.galsario.remote.connect.AccountLoginState;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.dialog.RefreshProgressDialog;
import com.galsario.remote.dialog.WhatIsDialog;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.utils.EmailUtils;
import com.galsario.remote.utils.NetworkUtils;

public class CreateAccountActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");
    private TextView titleText;
    private LinearLayout contentPanel;
    EditText emailText;
    private EditText passwordText;
    private EditText confirmPasswordText;
    Button createButton;
    private TextView haveAccountLink;
    /**
     * Snapshot of the email and password taken by requestCreateAccount; on success
     * handleViewUpdate saves this email, so edits made while a request is running do not change
     * what gets stored.
     */
    private String email;
    private String password;
    private String confirmPassword;

    private AppPreferences preferences;
    /**
     * Set when dialog 2 is first built, so that onConfigurationChanged can tell whether that
     * dialog is on screen and show it again.
     */
    private Dialog infoDialog = null;
    /**
     * Kept from when dialog 3 is built so that onPrepareDialog can replace its message.
     */
    private Dialog loginTimeoutDialog = null;
    /**
     * Counts accepted create clicks, and handleViewUpdate ignores any update whose sessionId
     * differs; for example, after two clicks it is 2 and a late update carrying 1 is dropped.
     */
    private int sessionId = 0;

    Handler handler;
    AccountLoginState sessionManager;
    /**
     * When true, handleViewUpdate discards every incoming update.
     */
    Boolean cancelled = false;
    /**
     * Saved and restored when the activity is recreated; while it is false the create button opens
     * the terms dialog instead of sending a request.
     */
    boolean termOfServiceAccepted = false;
    Runnable createRunnable = new CreateAccountValidateTask(this);



    /**
     * Hides the soft keyboard for whichever view was tapped, then dispatches by id: the create
     * button; the have-account link, which just closes this screen; or the title line, which opens
     * the info dialog (id 2).
     */
    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // switch between buttons

        switch (view.getId()) {

            case R.id.create_btn:
                // Without accepted terms, dialog 4 asks for them. Otherwise the new sessionId is
                // set before message 1 is posted, so updates from earlier requests no longer
                // match.
                if(termOfServiceAccepted) {
                    ++sessionId;
                    handler.sendEmptyMessage(1);
                } else {
                    showDialog(4);
                }
                break;

	    case R.id.have_account:
	      finish();
	      break;

            case R.id.oobe_title_line:
                showDialog(2);
                break;
        }
    }

    /**
     * Swaps the panel background to the portrait or landscape drawable. If the info dialog is
     * showing, it calls showDialog(2) again, which reuses the existing dialog and reruns
     * onPrepareDialog; any exception from this is caught and ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // redraw contents
        LinearLayout contentPanel = (LinearLayout) findViewById(R.id.frame_content_panel);


        // different background for different orientation (LOL....)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentPanel.setBackgroundResource(R.drawable.oobe_pannel_bg);
        } else {
            contentPanel.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
        }

        try {
            if ((infoDialog != null)) {
                if (infoDialog.isShowing()) {
                    showDialog(2);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * On Honeycomb and later the action bar shows only the logo, with no title and no up arrow;
     * older versions get a custom title bar, and requestWindowFeature has to come before
     * setContentView there. initSession runs before the listeners are attached, so handler and
     * sessionManager exist before any click arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ActionBar actionbar;

            this.setContentView(R.layout.account_frame);
            actionbar = this.getActionBar();
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayUseLogoEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(false);

            DisplayUtils.setupActionBar(CreateAccountActivity.this, actionbar);
            DisplayUtils.styleActionBar(CreateAccountActivity.this, actionbar);

            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                actionbar.setHomeButtonEnabled(false);
            }

        } else {
            // use the custom title bar
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            this.setContentView(R.layout.account_frame);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_login);
        }

        preferences = new AppPreferences(CreateAccountActivity.this);

        // initialize session
        initSession();

        // bind views
        bindViews();

        // setup listeners
        setupListeners();


    }

    /**
     * Builds each managed dialog once per id; later showDialog calls reuse it and only
     * onPrepareDialog runs again. An unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                RefreshProgressDialog pdialog = new RefreshProgressDialog(CreateAccountActivity.this);
                dialog = pdialog;

                pdialog.setMessage(getString(R.string.oobe_create_diag_title));
                pdialog.setIndeterminate(true);
                // Back cannot dismiss the progress dialog; its only exit is the cancel button,
                // handled by CreateAccountResendListener.
                pdialog.setCancelable(false);

                pdialog.setButton(getString(R.string.cancel_button), new CreateAccountResendListener(CreateAccountActivity.this));
                dialog.setOnShowListener(new CreateAccountDialogShowListener(CreateAccountActivity.this));
                break;
            case 1:
                // This is only the starting text; onPrepareDialog replaces it with getErrorMessage
                // each time dialog 1 is shown.
                int msgId = R.string.oobe_login_diag_err_text;

                if (AppConfig.isEnterprise()) {
                    msgId = R.string.oobe_login_diag_network_err_text;
                }

                dialog = new AlertDialog.Builder(CreateAccountActivity.this)
                        .setTitle(getString(R.string.oobe_create_diag_err_title))
                        .setMessage(getString(msgId))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.ok_button), new CreateAccountCancelListener(CreateAccountActivity.this)).create();

                break;


            case 2:
                dialog = new WhatIsDialog(CreateAccountActivity.this);
                infoDialog = dialog;
                break;

            case 3:
                dialog = new AlertDialog.Builder(CreateAccountActivity.this)
                        .setTitle(getString(R.string.oobe_logintimeout_diag_title))
                        .setMessage(getString(R.string.oobe_reset_create_timeout_diag_err_desc))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok_button), new CreateAccountDismissListener(CreateAccountActivity.this))
                        .create();
                loginTimeoutDialog = dialog;
                break;

            case 4:
                dialog = new AlertDialog.Builder(CreateAccountActivity.this)
                        .setTitle(R.string.settings_header_tos)
                        .setMessage(getString(R.string.oobe_create_diag_accept_tos) + "\n" + getString(R.string.terms_of_service_link))
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept_button, new CreateAccountConfirmListener(CreateAccountActivity.this))
                        .setNegativeButton(R.string.Decline_button, new CreateAccountNoopListener(CreateAccountActivity.this)).create();
                break;

            case 17:
            {
                dialog = new ProxyAuthDialog(this);
                break;
            }

            default:
                break;

        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Clears the listener installed in initSession so the session manager no longer holds this
        // activity.
        sessionManager.setListener(null);
        super.onDestroy();
    }

    /**
     * Re-validates all three fields whenever any of them gains or loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        validateInputs();

    }

    /**
     * Refreshes dialog contents on every show: progress state from args, the current error text,
     * the notification text for the timeout dialog, tappable links in the terms text, and TYPE 1
     * for the proxy dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

        super.onPrepareDialog(id, dialog, args);

        switch (id) {
            case 0:
                RefreshProgressDialog rpdialog = (RefreshProgressDialog) dialog;
                rpdialog.refreshProgressBar(rpdialog, args);
                break;
            case 1:
                AlertDialog ddialog = (AlertDialog) dialog;
                ddialog.setMessage(getErrorMessage());

                break;

            case 2:
                WhatIsDialog wdialog = (WhatIsDialog) dialog;
                wdialog.doNothing();
                break;

            case 3:
                // When a user notification exists, its text replaces the default timeout message.
                if (FulongUserHolder.hasNotification()) {
                    String message = FulongUserHolder.getUser().getNotification().getInfo().getText();
                    ((AlertDialog) loginTimeoutDialog).setMessage(message);
                }
                break;

            case 4:
                TextView diaView;
                diaView = (TextView) dialog.findViewById(android.R.id.message);
                if (diaView != null) {
                    // addLinks makes the terms URL tappable, and the auto-link mask keeps links
                    // working if the text is set again.
                    Linkify.addLinks(diaView, Linkify.ALL);
                    diaView.setAutoLinkMask(Linkify.ALL);
                }
                break;
            case 17:
            {
                // handleViewUpdate already put TYPE 1 into this bundle; it is set again before
                // prepare reads it.
                args.putInt("TYPE", 1);
                ((ProxyAuthDialog)dialog).prepare(args);
                break;
            }
            default:
                break;

        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the terms flag written in onSaveInstanceState, and defaults to false when the
        // flag is absent.
        termOfServiceAccepted = savedInstanceState.getBoolean("mTermOfServiceAccepted", false);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("mTermOfServiceAccepted", termOfServiceAccepted);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Reads all three fields and does nothing when the passwords differ, since compareTo returns 0
     * only for equal strings. Otherwise it shows progress dialog 0 before starting the session, so
     * the dialog exists when handleViewUpdate dismisses it. The email and password are passed
     * under the keys Email and Password together with the current sessionId.
     */
    final void requestCreateAccount() {
        email = emailText.getText().toString();
        password = passwordText.getText().toString();
        confirmPassword = confirmPasswordText.getText().toString();

        if (password.compareTo(confirmPassword) != 0) {
            return;
        }

        showDialog(0);

        // request account creation
        Bundle args = new Bundle();
        args.putString("Email", email);
        args.putString("Password", password);

        sessionManager.start(sessionId, args);
    }

    /**
     * Inflates the create form into the frame's content panel. The field and button lookups come
     * after addView because those views belong to the inflated layout, and findViewById only finds
     * attached views.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.pannel_title);
        contentPanel = (LinearLayout) findViewById(R.id.pannel_content);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.account_content_create, null);
        contentPanel.addView(content, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        emailText = (EditText) findViewById(R.id.email_text);
        passwordText = (EditText) findViewById(R.id.password_text);
        confirmPasswordText = (EditText) findViewById(R.id.password_confirm);
        createButton = (Button) findViewById(R.id.create_btn);
        haveAccountLink = (TextView) findViewById(R.id.have_account);

        View titleIcon = findViewById(R.id.pannel_title_icon);

        titleIcon.setVisibility(View.VISIBLE);

        findViewById(R.id.oobe_title_line).setOnClickListener(this);

    }

    /**
     * Uses the first error from the session manager when there is an error list and the network is
     * connected. Otherwise it falls back to a generic message, using the network variant for
     * enterprise builds.
     */
    private String getErrorMessage() {
        String message;

        List<String> msg = sessionManager.getErrors();

        if ((msg != null) && NetworkUtils.isNetworkConnected(getApplicationContext())) {
            message = msg.get(0);
        } else {
            if (AppConfig.isEnterprise()) {
                message = getString(R.string.oobe_login_diag_network_err_text);
            } else {
                message = getString(R.string.oobe_login_diag_err_text);
            }
        }

        return message;

    }


    /**
     * Creates the handler that receives message 1 from onClick, and registers a listener on the
     * AccountLoginState obtained with the application context.
     */
    private void initSession() {
        handler = new CreateAccountHandler(this);
        sessionManager = AccountLoginState.getInstance(getApplicationContext());
        sessionManager.setListener(new CreateAccountSessionListener(CreateAccountActivity.this));
    }

    private void setupListeners() {
        titleText.setText(R.string.create_accout_title);

        passwordText.setTypeface(Typeface.DEFAULT);
        confirmPasswordText.setTypeface(Typeface.DEFAULT);

        createButton.setOnClickListener(this);
        // The button starts disabled; validateInputs enables it once every field is filled and has
        // no error.
        createButton.setClickable(false);
        createButton.setEnabled(false);

        emailText.setOnFocusChangeListener(this);
        passwordText.setOnFocusChangeListener(this);
        confirmPasswordText.setOnFocusChangeListener(this);

        TextWatcher tw = new CreateAccountTextWatcher(CreateAccountActivity.this);
        emailText.addTextChangedListener(tw);
        passwordText.addTextChangedListener(tw);
        confirmPasswordText.addTextChangedListener(tw);

        View.OnKeyListener kl = new CreateAccountKeyListener(CreateAccountActivity.this);
        emailText.setOnKeyListener(kl);
        passwordText.setOnKeyListener(kl);
        confirmPasswordText.setOnKeyListener(kl);

        // Wraps the existing link text in u tags so it shows underlined.
        haveAccountLink.setText(Html.fromHtml("<u>" + haveAccountLink.getText() + "</u>"));
        haveAccountLink.setOnClickListener(this);
    }

    /**
     * Example: with an empty email, password abc and confirm abcd, the email shows no error, the
     * password shows too-short (3 < 6), the confirm field shows a mismatch, and the button stays
     * disabled. With a valid email and abcdef in both password fields, all errors clear and the
     * button is enabled. Empty fields never show an error but still keep the button disabled.
     */
    protected void validateInputs() {
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String confirmPassword = confirmPasswordText.getText().toString();

        if (EmailUtils.isValidEmail(email)) {
            clearError(emailText);
        } else {
            if (email.length() > 0) {
                showError(emailText, getString(R.string.create_hint_email_addr));
            } else {
                clearError(emailText);
            }
        }

        if ((password.length() > 0) && (password.length() < 6)) {
            showError(passwordText, getString(R.string.create_hint_tooshort));
        } else {
            clearError(passwordText);
        }

        if ((password.length() > 0) && (confirmPassword.length() > 0) && (!password.equals(confirmPassword))) {

            showError(confirmPasswordText, getString(R.string.create_hint_mismatch));
        } else {
            clearError(confirmPasswordText);
        }

        // Enables the button only when every field is non-empty and none carries an error set by
        // the checks above.
        if ((email.length() > 0)
                && (emailText.getError() == null)
                && (password.length() > 0)
                && (passwordText.getError() == null)
                && (confirmPassword.length() > 0)
                && (confirmPasswordText.getError() == null)) {
            createButton.setClickable(true);
            createButton.setEnabled(true);
        } else {
            createButton.setClickable(false);
            createButton.setEnabled(false);
        }

    }

    private void clearError(EditText editText) {
        editText.setError(null);
    }

    /**
     * Colours the whole message red with a span before setting it as the field's error; any
     * exception is caught and ignored.
     */
    private void showError(EditText editText, String string) {
        try {
            int start = 0;
            int end = string.length();

            SpannableStringBuilder sb = new SpannableStringBuilder(string);

            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
            sb.setSpan(fgcspan, start, end, 0);
            editText.setError(sb);
        } catch (Exception e) {
        }

    }

    /**
     * Runs onClick exactly as a real tap would, including hiding the keyboard and checking the
     * terms.
     */
    public void clickCreateButton() {
        createButton.performClick();
    }

    public void saveCredentials(String email, String password) {

        preferences.setCloudEmail(email);
        preferences.setCloudPwdEnhanced("");

    }

    /**
     * Runs on a session update and drops it when it is null, arrives after cancellation or carries
     * an earlier sessionId. State 3 closes the progress dialog, saves the snapshot email, stops
     * the session and finishes with RESULT_OK. State 5 closes the progress dialog and picks an
     * error dialog by errorCode. Any other state is ignored.
     */
    void handleViewUpdate(SessionInfo sessionInfo) {

        if (sessionInfo == null) {
            return;
        }

        synchronized (cancelled) {
            if (cancelled) {
                logger.info("CreateAccount::ViewUpdate skip <Update> event because Cancel!");
                return;
            }

            if (sessionId != sessionInfo.sessionId) {
                logger.info("CreateAccount::ViewUpdate skip <Update> event because SessionId changed!");
                return;
            }
        }

        switch (sessionInfo.state) {

            case 3:

                dismissDialog(0);
                saveCredentials(email, password);

                sessionManager.stop();

                setResult(RESULT_OK);
                finish();
                break;

            case 5:
                // Error code 5 opens proxy dialog 17 only when SSO support is on, and codes 6 and
                // 8 open timeout dialog 3. Every other code, including 5 without SSO, opens error
                // dialog 1.
                if (5 == sessionInfo.errorCode && AppConfig.hasSsoSupport()) {
                    logger.debug("CreateAccount:viewUpdate: proxy-settings");
                    dismissDialog(0);
                    Bundle b = new Bundle();
                    b.putInt("TYPE", 1);
                    showDialog(17, b);
                } else if (8 == sessionInfo.errorCode || 6 == sessionInfo.errorCode) {
                    dismissDialog(0);
                    showDialog(3);
                } else {
                    dismissDialog(0);
                    showDialog(1);
                }
                break;

            default:
                break;
        }
    }
}
