/*
 * Password reset screen with a single email field whose key, focus and text listeners call
 * updateSendButton, which enables sending only for a non-empty valid address. Clicking send checks
 * the network, shows progress dialog 0 and runs task 8 with the email through CloudAccess. Task
 * states arrive in onTaskState and are posted to the handler created in onCreate, so dialogs and
 * finishing run on the main thread. finishWithResult sets RESULT_FIRST_USER for a successful reset
 * and RESULT_OK otherwise, while back sets RESULT_CANCELED.
 */
package com.galsario.remote.cloud.portal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.task.Task;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.dialog.RefreshProgressDialog;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.utils.EmailUtils;
import com.galsario.remote.utils.NetworkUtils;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetPwdActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, Task.TaskListener {
    private static final Logger log = LoggerFactory.getLogger("ST-Main");
    /**
     * Created in onCreate with the main thread's looper; onTaskState posts each UI reaction to it.
     */
    Handler handler = null;

    private LinearLayout panelContent;
    EditText emailEdit;
    Button sendButton;
    private TextView titleView;

    private String email;

    private Dialog timeoutDialog = null;

    /**
     * Static, so all instances share it; each onCreate reassigns it from the application context.
     */
    private static CloudAccess apiClient;

    Runnable updateButtonRunnable = new ResetValidateRunnable(this);

    /**
     * The listener is attached before execute(), so states the task reports once it runs reach
     * onTaskState.
     */
    private void sendResetRequest() {
        Task task = apiClient.execute(8, email);
        task.setListener(this);
        task.execute();
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED on back keeps this exit apart from both results finishWithResult can
        // set.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if (v.getId() == R.id.send_btn) {
            // The address is read at click time, so edits made while the request runs don't change
            // what is sent.
            email = emailEdit.getText().toString();
            if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                this.showDialog(0);
                sendResetRequest();
            } else {
                // With no connection no request is made and no progress dialog is shown.
                showDialog(3);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout contentPanel = (LinearLayout) findViewById(R.id.frame_content_panel);
        // Portrait and landscape use different panel backgrounds; any orientation other than
        // portrait gets the landscape one.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentPanel.setBackgroundResource(R.drawable.oobe_pannel_bg);
        } else {
            contentPanel.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 11 on, the window gets an action bar; older versions use a custom title bar
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setContentView(R.layout.account_frame);
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            DisplayUtils.styleActionBar(this, actionBar);
            DisplayUtils.setupActionBar(this, actionBar);
            // setHomeButtonEnabled exists only from API 14, hence the nested version check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                actionBar.setHomeButtonEnabled(false);
            }
        } else {
            // requestWindowFeature must run before setContentView, which is why the custom title
            // is requested first and filled in after.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.account_frame);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_login);
        }

        // initViews must come first because setupListeners uses the views it finds.
        initViews();
        setupListeners();
        apiClient = CloudAccess.getInstance(getApplicationContext());
        handler = new Handler();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                RefreshProgressDialog progressDialog = new RefreshProgressDialog(this);
                progressDialog.setMessage(getString(R.string.reset_pwd_diag_title));
                progressDialog.setIndeterminate(true);
                // Not cancelable, so back can't hide the progress dialog while the request runs.
                progressDialog.setCancelable(false);
                dialog = progressDialog;
                break;

            case 3:
                int message_id = R.string.oobe_login_diag_err_text;
                // When AppConfig.isEnterprise() is true, the network error text replaces the
                // generic one.
                if (AppConfig.isEnterprise()) {
                    message_id = R.string.oobe_login_diag_network_err_text;
                }
                dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.oobe_logintimeout_diag_title)).setMessage(getString(message_id)).setCancelable(true).setNegativeButton(getString(R.string.ok_button), new ResetEmptyClickListener(this)).create();
                break;

            case 1:
                String message_timeout = getString(R.string.oobe_reset_create_timeout_diag_err_desc);
                // Kept in timeoutDialog so onPrepareDialog can swap its message later.
                timeoutDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.oobe_logintimeout_diag_title)).setMessage(message_timeout).setCancelable(true).setPositiveButton(getString(R.string.ok_button), new ResetTimeoutDismissListener(this)).create();
                dialog = timeoutDialog;

                break;

            case 2:
                String message_reset_error = getString(R.string.oobe_reset_dialog_wrong_account_desc);

                dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.oobe_reset_dialog_wrong_account)).setMessage(message_reset_error).setCancelable(true).setPositiveButton(getString(R.string.ok_button), new ResetWrongAccountDismissListener(this)).create();
                break;

            case 17:
                dialog = new ProxyAuthDialog(this);
                break;
            default:
        }
        return dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateSendButton();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
            case 17:
                // TYPE is forced to 6 on every showing, so the caller's value, such as 1 from
                // ResetProxyRunnable, is replaced before prepare reads it.
                args.putInt("TYPE", 6);
                ProxyAuthDialog proxyDlg = (ProxyAuthDialog) dialog;
                proxyDlg.prepare(args);

                break;
            case 0:
                RefreshProgressDialog progressDialog = (RefreshProgressDialog) dialog;
                progressDialog.refreshProgressBar(dialog, args);
                break;
            case 1:
                // When a notification exists its text replaces the timeout message; otherwise the
                // message is left as it is.
                if (FulongUserHolder.hasNotification())
                    ((AlertDialog) timeoutDialog).setMessage(FulongUserHolder.getUser().getNotification().getInfo().getText());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.pannel_title);

        panelContent = (LinearLayout) findViewById(R.id.pannel_content);
        // The reset form is inflated and attached to the panel before the lookups below, since the
        // activity's findViewById only finds views in its window.
        LinearLayout frame = (LinearLayout) getLayoutInflater().inflate(R.layout.account_content_reset_pwd, null);
        panelContent.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emailEdit = (EditText) findViewById(R.id.email_text);
        sendButton = (Button) findViewById(R.id.send_btn);
    }

    private void setupListeners() {
        titleView.setText(R.string.reset_pwd_title);

        sendButton.setOnClickListener(this);
        // Send starts disabled and unclickable; updateSendButton sets both flags together because
        // ResetEmailKeyListener checks isClickable.
        sendButton.setEnabled(false);
        sendButton.setClickable(false);
        emailEdit.setOnFocusChangeListener(this);
        emailEdit.setOnKeyListener(new ResetEmailKeyListener(this));
        emailEdit.addTextChangedListener(new ResetEmailWatcher(this));
    }

    protected void updateSendButton() {
        String emailText = emailEdit.getText().toString();
        // Three cases: non-empty text that EmailUtils rejects shows the hint as an error and
        // disables send, empty text clears the error and disables send, and a valid address clears
        // the error and enables send.
        if ((EmailUtils.isValidEmail(emailText) == false) && (emailText.length() > 0)) {
            showError(emailEdit, getString(R.string.create_hint_email_addr));
            sendButton.setEnabled(false);
            sendButton.setClickable(false);
        } else if (emailText.length() == 0) {
            clearError(emailEdit);
            sendButton.setEnabled(false);
            sendButton.setClickable(false);
        } else {
            clearError(emailEdit);
            sendButton.setEnabled(true);
            sendButton.setClickable(true);
        }
    }

    private void clearError(EditText editText) {
        editText.setError(null);
    }

    private void showError(EditText editText, String msg) {
        // 0xFFFF0000 is opaque red in ARGB; the span covers the whole message, so the error text
        // shows in red.
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(0xFFFF0000);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(msg);
        ssbuilder.setSpan(fgcspan, 0, msg.length(), 0);

        editText.setError(ssbuilder);
    }

    public void triggerSend() {
        // The programmatic click goes through onClick, so the same network check and progress
        // dialog apply.
        sendButton.performClick();
    }

    void finishWithResult(boolean resetOK) {
        // dismissDialog throws if dialog 0 was never shown, so the exception is swallowed and
        // finishing goes on.
        try {
            dismissDialog(0);
        } catch (Exception e) {
        }
        setResult(resetOK ? RESULT_FIRST_USER : RESULT_OK);
        finish();
    }

    @Override
    public void onTaskState(Task task, Task.TaskStatus ts) {
        // A null status is ignored; every other state is handled by posting to the handler, not
        // directly.
        if (ts == null)
            return;
        final int taskState = ts.taskState;

        // State 5 goes to the proxy dialog only with SSO support; without it, 5 falls to the last
        // branch and finishes with resetOK false, since it is not 1.
        if (taskState == 5 && AppConfig.hasSsoSupport()) {
            log.debug("ResetPwd: proxy-settings");
            handler.post(new ResetProxyRunnable(this));
        } else if (8 == taskState || 6 == taskState) {
            handler.post(new ResetPwdErrorTask(this));
        } else if (2 == taskState) {
            handler.post(new ResetPwdNetworkErrorTask(this));
        } else {
            handler.post(new ResetResultRunnable(this, ts));
        }
    }

    @Override
    public void onTaskDone(Task task) {
    }

}
