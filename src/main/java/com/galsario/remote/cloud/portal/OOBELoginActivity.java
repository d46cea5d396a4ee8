/*
 * Runs the sign-in screen of first-time setup: it builds the login panel, fills the email and
 * decrypted saved password from AppPreferences, and turns sign-in clicks into messages for
 * ProgressEventHandler. Login progress arrives through an observer that is registered in onStart
 * and removed in onStop, and reaches updateView as a bundle. updateView sets the button and input
 * states, shows or dismisses the progress dialog, and then either calls startMain or routes the
 * logout error code in handleLogoutResult to a managed dialog or an auto-login. saveAccountInfo
 * keeps the typed email and encrypted password as temporary preferences and hands them to
 * CloudAccess. startMain copies those temporary values into the stored preferences before leaving.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsario.remote.FirstOOBEActivity;
import com.galsario.remote.MainActivity;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.crypto.StringCipher;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.dialog.RefreshProgressDialog;
import com.galsario.remote.dialog.SslCertificateDialog;
import com.galsario.remote.dialog.WhatIsDialog;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.BuildTagParser;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.state.TextValidator;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OOBELoginActivity extends FragmentActivity implements View.OnClickListener {
  static final Logger log = LoggerFactory.getLogger("ST-Main");

  /**
   * Dialog ids for the managed-dialog API: onCreateDialog builds each dialog once, and
   * onPrepareDialog refreshes it on every show. The ids must stay distinct.
   */
  private static final int DLG_PROGRESS = 0;
  private static final int DLG_PASSWORD_MISSING = 1;
  private static final int DLG_RESET_PASSWORD_SUCCESS = 2;
  private static final int DLG_RESET_PASSWORD_FAIL = 3;
  private static final int DLG_WHAT_IS = 4;
  private static final int DLG_LOGIN_TIMEOUT = 5;
  private static final int DLG_OEM_PKG_SUBSCRIPTION = 6;
  private static final int DLG_SSL_CERTIFICATE_ERROR = 7;
  private static final int DLG_PROXY_AUTH = 17;

  /**
   * Request codes given to startActivityForResult and matched again in onActivityResult.
   */
  private static final int REQ_RESET_PW = 105;
  private static final int REQ_CREATE_ACCOUNT = 107;
  private static final int REQ_ACCOUNT_SUCCESS = 108;

  private static final int REQ_FIRST_OOBE = 106;

  AppPreferences preferences = null;

  /**
   * Read by focusEmptyField and updateSignInButton; this class never sets them, so they stay false
   * until other code in the package updates them.
   */
  boolean passwordValid = false;
  boolean emailValid = false;
  /**
   * Lets clearTempPassword wipe the stored password only once. handleLogoutResult clears this flag
   * for a failed login with code 6 when neither account check matches, which stops any later wipe.
   */
  boolean clearPasswordPending = true;

  /**
   * True until doAutoLogin runs. It is saved in the instance state, so a recreated activity does
   * not try auto sign-in a second time.
   */
  private boolean needAutoLogin = true;
  /**
   * Passed to MainActivity as IS_AUTO_SIGNIN; every logout result resets it to false.
   */
  private boolean autoSignIn = false;
  /**
   * Chooses which timeout message onPrepareDialog shows for DLG_LOGIN_TIMEOUT.
   */
  boolean loginTimedOutBefore = false;

  /**
   * Holds the WhatIsDialog made in onCreateDialog so that onConfigurationChanged can tell whether
   * it is showing.
   */
  private Dialog waitDialog = null;

  private TextView pannelTitle;
  private TextView pannelSubTitle;

  private TextView forgotPasswordView, createAccountView, createAccountStbView;
  private CheckBox stayLoginCheckBox;

  EditText emailText;
  private EditText passwordText;
  Button signInButton;
  private Button stbFreeTrialButton;
  private LinearLayout pannelContent;
  private ScrollView contentScrollView;

  private TextValidator<String> emailWatcher, passwordWatcher;
  Handler mHandler;
  LoginManager accountManager;
  private LoginManager.LoginObserver accountListener = new OOBELoginStateListener(this);

  /**
   * Reloads the stored email and password into the fields. If decryption fails, the error is
   * logged and the password stays null, so the password field is set from null. The password is
   * applied only when an email is stored; otherwise both fields are cleared.
   */
  private void fillFieldsFromPrefs() {
    String email = preferences.getCloudEmail();
    String enhanced = preferences.getCloudPwdEnhanced();
    String password = null;

    if (!TextUtils.isEmpty(enhanced)) {
      try {
        password = StringCipher.getInstance(getApplicationContext()).decrypt(enhanced);
      } catch (Exception e) {
        log.error("OOBELoginActivity::reInitView e:" + e.toString());
      }
    }

    if (!TextUtils.isEmpty(email)) {
      emailText.setText(email);
      passwordText.setText(password);
    } else {
      emailText.setText("");
      passwordText.setText("");
    }
  }

  /**
   * Promotes the temporary credentials from the last sign-in attempt to the stored ones. The email
   * is copied only when it is non-empty, but the password is always copied, so an empty or null
   * temporary password also clears the stored one.
   */
  private void persistStayLoginPrefs() {
    String email = preferences.getCloudTempEmail();
    String enhanced = preferences.getCloudTempPwd();

    if (!TextUtils.isEmpty(email)) {
      preferences.setCloudEmail(email);
    }
    preferences.setCloudPwdEnhanced(enhanced);
  }

  final void saveAccountInfo() {

    // validateInput has already rewritten the email field by now; an invalid form returns here
    // before anything is stored.
    if (!validateInput()) {
      return;
    }

    // Preferences backup
    String inputEmail = emailText.getText().toString().trim().toLowerCase();
    String password = passwordText.getText().toString();
    String enhanced = null;

    // If encryption fails, enhanced stays null, and that null is written as the temporary password
    // below.
    try {
      enhanced = StringCipher.getInstance(getApplicationContext()).encrypt(password);
    } catch (Exception e) {
      log.error("OOBELoginActivity::saveTempAccountInfo e:", e);
    }

    preferences.setCloudTempEmail(inputEmail);
    preferences.setCloudTempPwd(enhanced);

    // Email changed?
    if (!inputEmail.equalsIgnoreCase(preferences.getCloudEmail())) {
      // yes, clear the password backup
      preferences.setCloudEmail("");
      preferences.setCloudPwdEnhanced("");
    }

    // CloudAccess
    final CloudAccess access = CloudAccess.getInstance(getApplicationContext());
    // CloudAccess gets a client id derived from the email by BuildTagParser, and the plain
    // password as its secret.
    final BuildTagParser parser = new BuildTagParser(inputEmail);
    access.setClientId(parser.getVersionTag());
    access.setSecret(password);
  }


  /**
   * Starts the main activity, or the first-run activity when it is the first run.
   */
  private void startMain() {
    log.trace("OOBELoginActivity::startMain");
    // The temporary credentials are persisted and the server probes cleared before either next
    // screen starts.
    persistStayLoginPrefs();
    ServerListProbe.getInstance(getApplicationContext()).clearProbes();

    // On first run this activity stays open and waits for REQ_FIRST_OOBE. Otherwise MainActivity
    // starts with the auto-sign-in flag and this activity finishes.
    if (preferences.getFirstRun()) {
      Intent intent = new Intent(this, FirstOOBEActivity.class);
      startActivityForResult(intent, REQ_FIRST_OOBE);
    } else {
      Intent intent = new Intent(this, MainActivity.class);
      Bundle bundle = new Bundle();

      bundle.putBoolean("IS_AUTO_SIGNIN", autoSignIn);
      intent.putExtras(bundle);
      startActivity(intent);

      finish();
    }
  }

  /**
   * Also writes the trimmed, lower-cased email back into the field as a side effect. Returns true
   * only when both fields are non-empty; the password is not trimmed, so "   " counts as filled.
   */
  final boolean validateInput() {
    boolean isLegal = true;
    String email = emailText.getText().toString().trim().toLowerCase();
    String password = passwordText.getText().toString();

    emailText.setText(email);

    if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
      isLegal = false;
    }
    return isLegal;
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    log.trace(
            "OOBELoginActivity::onActivityResult+ requestCode:" + requestCode + " resultCode:"
                    + resultCode);

    // Each return from a child screen scrolls the login panel back to the top.
    contentScrollView.fullScroll(View.FOCUS_UP);

    switch (requestCode) {
      case REQ_RESET_PW:
        // Result 1 shows the reset-success dialog and -1 the failure dialog; any other result
        // shows nothing.
        if (resultCode == 1) {
          showDialog(DLG_RESET_PASSWORD_SUCCESS);
        } else if (resultCode == -1) {
          showDialog(DLG_RESET_PASSWORD_FAIL);
        }
        break;
      case REQ_ACCOUNT_SUCCESS:
        // After account creation succeeds, the fields are refilled from the stored preferences;
        // any other result closes the login screen.
        if (Activity.RESULT_OK == resultCode) {
          fillFieldsFromPrefs();
        } else {
          finish();
        }
        break;

      case REQ_CREATE_ACCOUNT:
        // A successful account creation chains to the success screen, whose result comes back as
        // REQ_ACCOUNT_SUCCESS.
        if (Activity.RESULT_OK == resultCode) {
          Intent i = new Intent(this, CreateAccountSuccessActivity.class);
          startActivityForResult(i, REQ_ACCOUNT_SUCCESS);
        }
        break;

      case REQ_FIRST_OOBE:
        // Cancelling the first-run flow logs out and closes the screen; any other result goes
        // through startMain again.
        if (resultCode == Activity.RESULT_CANCELED) {
          accountManager.logout();
          finish();
          break;
        }
        startMain();
        break;
    }

    super.onActivityResult(requestCode, resultCode, intent);
    log.trace("OOBELoginActivity::onActivityResult-");
  }

  @Override
  public void onClick(View view) {
    // The soft keyboard is hidden for every handled click, before the view id is examined.
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    switch (view.getId()) {
      case R.id.create_account:

        log.trace("OOBELoginActivity::onClick CREATE ACCOUNT");

        Intent it = new Intent(this, CreateAccountActivity.class);

        startActivityForResult(it, REQ_CREATE_ACCOUNT);
        break;

      case R.id.oobe_title_line:

        log.trace("OOBELoginActivity::onClick TITLE");

        // The product policy chooses between the help fragment and the managed what-is dialog.
        if (ProductPolicy.PolicyProvider.getPolicy().supportsSetupWizard()) {
          HelpDialogFragment.newInstance().show(getSupportFragmentManager(), "dialog");
        } else {
          showDialog(OOBELoginActivity.DLG_WHAT_IS);
        }
        break;

      case R.id.sign_in_btn:

        log.trace("OOBELoginActivity::onClick SIGIN/SIGOUT");

        // Sends message 3 to the handler when the login manager reports ST_LOGIN, and message 1
        // otherwise; ProgressEventHandler decides what each one does.
        if (accountManager.getState().isStatus(LoginState.LoginStatus.ST_LOGIN)) {
          mHandler.sendEmptyMessage(3);
        } else {
          mHandler.sendEmptyMessage(1);
        }
        break;

      case R.id.stb_free_trial_btn:

        log.trace("OOBELoginActivity::onClick FREE TRIAL");

        // Opens the free-trial link resource in an external viewer; NO_HISTORY keeps that activity
        // off the back stack.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                getResources().getString(R.string.free_trial_link_stb)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        break;

      case R.id.create_account_stb:

        log.trace("OOBELoginActivity::onClick CREATE ACCOUNT");

        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://" + getResources().getString(R.string.create_account_link_stb)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        break;

      case R.id.pwd_forgot:
        log.trace("OOBELoginActivity::onClick FORGOT PASSWORD");

        Intent intent1 = new Intent(this, ResetPwdActivity.class);
        startActivityForResult(intent1, REQ_RESET_PW);
        break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Swaps the panel background between its portrait and landscape drawables on rotation.
    final LinearLayout content = (LinearLayout) findViewById(R.id.frame_content_panel);
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      content.setBackgroundResource(R.drawable.oobe_pannel_bg);
    } else {
      content.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
    }
    // If the what-is dialog is on screen, it is shown again through the managed-dialog call; any
    // exception is ignored.
    try {
      if (waitDialog != null && waitDialog.isShowing()) {
        showDialog(DLG_WHAT_IS);
      }
    } catch (Exception exp) {
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    log.trace("OOBELoginActivity::onCreate");

    super.onCreate(savedInstanceState);

    // On Honeycomb and later the action bar is styled. Older versions use a custom title, which
    // must be requested before setContentView.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      setContentView(R.layout.account_frame);

      ActionBar actionBar = getActionBar();
      if (actionBar != null) {
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        DisplayUtils.styleActionBar(this, actionBar);
        DisplayUtils.setupActionBar(this, actionBar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          actionBar.setHomeButtonEnabled(false);
        }
      } else {
        log.warn("OOBELoginActivity::onCreate ActionBar is NULL");
      }
    } else {
      this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      setContentView(R.layout.account_frame);
      this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_login);
    }
    // The order matters: preferences and services come before findViews and initView, because
    // initView reads the preferences and uses the views and the handler.
    preferences = new AppPreferences(this);
    AppConfig.restoreSavedCredential(this);
    initServices();
    findViews();
    initView();

    FulongUserHolder.resetUser();
  }

  @Override
  protected Dialog onCreateDialog(int id, Bundle args) {
    Dialog dialog = null;
    switch (id) {
      case DLG_PROGRESS: {
        RefreshProgressDialog dlg = new RefreshProgressDialog(this);
        dlg.setMessage(getString(R.string.oobe_login_diag_title));
        dlg.setIndeterminate(true);
        dlg.setCancelable(false);
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel_button),
                this.mHandler.obtainMessage(2));
        dialog = dlg;
      }
      break;
      case DLG_PASSWORD_MISSING: {
        dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.oobe_login_diag_err_title))
                .setMessage(getString(R.string.oobe_login_diag_err_text)).setCancelable(true)
                .setNegativeButton(getString(R.string.ok_button), new ConfirmClickListener(this)).create();
      }
      break;
      case DLG_RESET_PASSWORD_SUCCESS: {
        dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.oobe_reset_dialog_waring))
                .setMessage(getString(R.string.oobe_reset_dialog_desc)).setCancelable(true)
                .setNegativeButton(getString(R.string.ok_button), new DismissOobeErrorListener(this)).create();
      }
      break;
      case DLG_RESET_PASSWORD_FAIL: {
        dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.oobe_reset_dialog_fail))
                .setMessage(getString(R.string.oobe_reset_dialog_fail_desc)).setCancelable(true)
                .setNegativeButton(getString(R.string.ok_button), new OOBELoginDismissListener(this)).create();
      }
      break;

      case DLG_WHAT_IS:
        dialog = new WhatIsDialog(this);
        // This instance is kept so that onConfigurationChanged can check whether it is showing.
        waitDialog = dialog;
        break;

      case DLG_LOGIN_TIMEOUT: {

        // OK goes to the relogin listener and Cancel to the retry listener. The message set here
        // is replaced in onPrepareDialog on each show.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
                getString(R.string.oobe_logintimeout_diag_title)).setMessage(
                getString(R.string.oobe_logintimeout_diag_err_desc)).setCancelable(true).setPositiveButton(
                getString(R.string.ok_button), new OOBELoginReloginListener(this)).setNegativeButton(
                getString(R.string.cancel_button), new OOBELoginRetryListener(this)).create();
        dialog = alertDialog;

        alertDialog.setOnShowListener(new OOBELoginShowListener(this));

        break;
      }

      case DLG_OEM_PKG_SUBSCRIPTION: {
        dialog = new AlertDialog.Builder(this).setTitle(R.string.oobe_login_diag_not_allow_title)
                .setMessage(getString(R.string.oobe_login_diag_not_allow_text)).setCancelable(true)
                .setNegativeButton(getString(R.string.ok_button), new DismissOobeDialogListener(this)).create();
      }
      break;

      case DLG_SSL_CERTIFICATE_ERROR: {
        dialog = new SslCertificateDialog(this, null);
        break;
      }

      case DLG_PROXY_AUTH:
        dialog = new ProxyAuthDialog(this);
        break;
    }
    return dialog;
  }

  @Override
  protected void onDestroy() {
    log.trace("OOBELoginActivity::onDestroy");
    contentScrollView = null;
    waitDialog = null;
    if (passwordText != null) {
      passwordText.setOnKeyListener(null);
      emailText.setOnKeyListener(null);
    }
    super.onDestroy();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    super.onPrepareDialog(id, dialog, args);
    switch (id) {
      case DLG_PASSWORD_MISSING: {
        final AlertDialog alertDialog = (AlertDialog) dialog;
        String msg = args.getString("message");
        alertDialog.setMessage(msg);
      }
      break;

      case DLG_PROGRESS: {
        final RefreshProgressDialog rprogressDialog = (RefreshProgressDialog) dialog;
        // args is passed through unchanged; updateView shows the progress dialog without a bundle.
        rprogressDialog.refreshProgressBar(dialog, args);
      }
      break;

      case DLG_LOGIN_TIMEOUT: {
        final AlertDialog alertDialog = (AlertDialog) dialog;

        String notice = null;

        // A user notification goes before the timeout text, for example "Maintenance" gives
        // "Maintenance\n" followed by the chosen message.
        if (FulongUserHolder.hasNotification()) {
          notice = FulongUserHolder.getUser().getNotification().getInfo().getText();
        }

        String loginErrMesg = getString(loginTimedOutBefore ? R.string.oobe_logintimeout_diag_err_desc
                : R.string.oobe_logintimeout_firsttime_diag_err_desc);
        if (notice != null) {
          loginErrMesg = notice + "\n" + loginErrMesg;
        }

        alertDialog.setMessage(loginErrMesg);
        break;
      }

      case DLG_OEM_PKG_SUBSCRIPTION: {
        // Makes the links in the subscription message clickable; the lookup can return null, which
        // is checked.
        TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
        if (msgView != null) {
          Linkify.addLinks(msgView, Linkify.ALL);
          msgView.setAutoLinkMask(Linkify.ALL);
        }
      }
      break;

      case DLG_SSL_CERTIFICATE_ERROR: {
        final SslCertificateDialog sslCertDialog = (SslCertificateDialog) dialog;
        sslCertDialog.showErrorMessage(args);
      }
      break;

      case DLG_PROXY_AUTH:
        // The TYPE of 1 that handleLogoutResult puts in the bundle is overwritten with 2 before
        // prepare reads it.
        args.putInt("TYPE", 2);
        final ProxyAuthDialog proxyAuthDialog = (ProxyAuthDialog) dialog;
        proxyAuthDialog.prepare(args);
        break;
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // A missing key reads as false, which turns auto-login off.
    needAutoLogin = savedInstanceState.getBoolean("bNeedAutoLogin");
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("bNeedAutoLogin", needAutoLogin);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();

    log.trace("OOBELoginActivity::onStart");

    // Login updates reach this screen only between onStart and onStop, because onStop removes this
    // same observer.
    accountManager.addObserver(accountListener);

    DisplayUtils.applyDisplayMetrics(getWindowManager().getDefaultDisplay(),
            getApplicationContext());
  }

  @Override
  protected void onStop() {
    super.onStop();
    log.trace("OOBELoginActivity::onStop");
    accountManager.removeObserver(accountListener);
  }

  /**
   * Clears the stored password, only once.
   */
  final void clearTempPassword() {
    if (clearPasswordPending) {
      preferences.setCloudPwdEnhanced("");
      // reset flag
      clearPasswordPending = false;
    }
  }

  /**
   * Runs only on a logout result while needAutoLogin is still set. The flag is cleared first, so
   * this runs once per activity state.
   */
  private void doAutoLogin() {

    needAutoLogin = false;

    // The checkbox mirrors the stored stay-login setting, which defaults to true.
    boolean staylogin = preferences.getStayLogin(true);
    stayLoginCheckBox.setChecked(staylogin);

    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();

    if (bundle != null) {
      // The DONOT_SIGNIN extra stops here, before the fields are touched.
      if (bundle.getBoolean("DONOT_SIGNIN", false)) {
        log.trace("OOBELoginActivity::doAutoLogin FORCE NOT SIGN IN");
        return;
      }
    }
    // With stay-login on and both fields filled, sign-in is triggered as an automatic one.
    // Otherwise the password is wiped from both the field and the preferences.
    if (staylogin && validateInput()) {
      log.trace("OOBELoginActivity::doAutoLogin AUTO SIGN IN");
      autoSignIn = true;
      signInButton.performClick();
    } else {
      passwordText.setText("");
      preferences.setCloudPwdEnhanced("");
    }
  }

  private void findViews() {
    pannelTitle = (TextView) findViewById(R.id.pannel_title);
    pannelSubTitle = (TextView) findViewById(R.id.pannel_sub_title);
    contentScrollView = (ScrollView) findViewById(R.id.content_scrollview);
    pannelContent = (LinearLayout) findViewById(R.id.pannel_content);

    LayoutInflater inflater = getLayoutInflater();
    // The login content must be added to the panel before the lookups below, since those views
    // live in this inflated layout.
    LinearLayout contentLinearLayout = (LinearLayout) inflater.inflate(R.layout.account_content_login,
            null);
    pannelContent.addView(contentLinearLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));

    emailText = (EditText) findViewById(R.id.email_text);
    passwordText = (EditText) findViewById(R.id.password_text);
    signInButton = (Button) findViewById(R.id.sign_in_btn);

    createAccountView = (TextView) findViewById(R.id.create_account);
    createAccountStbView = (TextView) findViewById(R.id.create_account_stb);
    stbFreeTrialButton = (Button) findViewById(R.id.stb_free_trial_btn);

    forgotPasswordView = (TextView) findViewById(R.id.pwd_forgot);
    stayLoginCheckBox = (CheckBox) findViewById(R.id.stay_login_cb);
    findViewById(R.id.pannel_title_icon).setVisibility(View.VISIBLE);
    findViewById(R.id.oobe_title_line).setOnClickListener(this);
  }

  private void initServices() {
    // The handler must exist before onCreateDialog, because the progress dialog's button message
    // comes from it.
    mHandler = new ProgressEventHandler(this);
    accountManager = LoginManager.getInstance(getApplicationContext());
  }


  private void initView() {
    pannelTitle.setText(R.string.oobe_login_title);

    // Sets the default typeface on the password field explicitly.
    passwordText.setTypeface(Typeface.DEFAULT);
    DisplayUtils.applyLinkStyle(forgotPasswordView);
    DisplayUtils.applyLinkStyle(createAccountView);
    forgotPasswordView.setOnClickListener(this);

    // Product policy flags decide which links and the subtitle are shown and wired to onClick.
    if (ProductPolicy.PolicyProvider.getPolicy().showsSharing()) {
      createAccountView.setOnClickListener(this);
    } else {
      createAccountView.setVisibility(View.GONE);
    }

    if (ProductPolicy.PolicyProvider.getPolicy().hasStbFeatures()) {
      pannelSubTitle.setText(R.string.oobe_login_sub_title);
      pannelSubTitle.setVisibility(View.VISIBLE);
    } else {
      pannelSubTitle.setVisibility(View.GONE);
    }

    if (ProductPolicy.PolicyProvider.getPolicy().showsUpgrade()) {
      // The underlined link text fills the placeholder in the format string, and Html.fromHtml
      // renders the underline.
      String linkTxt = String.format(getResources().getString(R.string.oobe_login_create_stb),
              "<u>" + getResources().getString(R.string.create_account_link_stb) + "</u>");
      createAccountStbView.setText(Html.fromHtml(linkTxt));
      createAccountStbView.setOnClickListener(this);
      stbFreeTrialButton.setOnClickListener(this);
    } else {
      createAccountStbView.setVisibility(View.GONE);
      stbFreeTrialButton.setVisibility(View.GONE);
    }

    signInButton.setOnClickListener(this);

    // The validators are attached to the two text fields, and the key listener handles keys in the
    // password field.
    emailWatcher = new UserNameValidator(this, emailText);
    passwordWatcher = new PasswordValidator(this, passwordText);
    passwordText.setOnKeyListener(new LoginEnterKeyListener(this));

    // Fills the fields from the same stored values and rules as fillFieldsFromPrefs.
    String email = preferences.getCloudEmail();
    String enhanced = preferences.getCloudPwdEnhanced();
    String password = null;

    if (!TextUtils.isEmpty(enhanced)) {
      try {
        password = StringCipher.getInstance(getApplicationContext()).decrypt(enhanced);
      } catch (Exception e) {
        log.error("OOBELoginActivity::initView e:" + e.toString());
      }
    }

    if (!TextUtils.isEmpty(email)) {
      emailText.setText(email);
      passwordText.setText(password);
    } else {
      emailText.setText("");
      passwordText.setText("");
    }

    stayLoginCheckBox.setOnCheckedChangeListener(new CheckedStateListener(this));
    // Posted so that the runnable runs after the checkbox is attached and laid out.
    stayLoginCheckBox.post(new WindowSetupRunnable(this));

    // The first-login flag is cleared before the jump, so the create-account screen opens
    // automatically only once.
    if (preferences.getLoginFirst()) {
      preferences.setLoginFirst(false);
      if (ProductPolicy.PolicyProvider.getPolicy().showsSharing()) {
        log.trace("OOBELoginActivity::initView first show, jump to create account page");
        createAccountView.performClick();
      }
    }
    focusEmptyField();
  }

  /**
   * Whether account changed since last STAYLOGIN preferences backup.
   */
  private boolean isAccountChanged() {
    String email = preferences.getCloudTempEmail();
    String storedEmail = preferences.getCloudEmail();
    String storedPassword = preferences.getCloudPwdEnhanced();

    if (TextUtils.isEmpty(storedPassword)) {
      return true;
    }

    if (!email.equals(storedEmail)) {
      return true;
    }

    return false;
  }

  /**
   * Whether the temp account info is same as the stored account info.
   */
  private boolean isSameAccount() {
    String email = preferences.getCloudTempEmail();
    String enhanced = preferences.getCloudTempPwd();
    String storedEmail = preferences.getCloudEmail();
    String storedEnhanced = preferences.getCloudPwdEnhanced();

    if (!email.equals(storedEmail)) {
      return false;
    }

    if (!enhanced.equals(storedEnhanced)) {
      return false;
    }

    return true;
  }


  final void onLogined() {
    log.trace("OOBELoginActivity::onLogined");
    startMain();
  }

  // Performs a click on the sign-in button.
  public void triggerSignIn() {
    signInButton.performClick();
  }

  public void focusEmptyField() {
    if (!emailValid) {
      emailText.requestFocus();
    } else if (!passwordValid) {
      passwordText.requestFocus();
    }
  }

  public void updateSignInButton() {
    // The button is enabled and clickable only when both fields are marked valid.
    if (passwordValid && emailValid) {
      signInButton.setEnabled(true);
      signInButton.setClickable(true);
    } else {
      signInButton.setEnabled(false);
      signInButton.setClickable(false);
    }
  }

  /**
   * A request to enable still leaves the button disabled while the form is incomplete, but the
   * inputs are enabled anyway. The label always returns to the sign-in text.
   */
  final void enableSigninView(boolean enable) {
    log.trace("OOBELoginActivity::enableSigninView enable:" + enable);
    if (enable && !validateInput()) {
      signInButton.setEnabled(false);
      signInButton.setClickable(false);
    } else {
      signInButton.setEnabled(enable);
      signInButton.setClickable(enable);
    }

    enableInputView(enable);
    signInButton.setText(R.string.oobe_login_button);
  }

  private void enableInputView(boolean enable) {
    log.trace("OOBELoginActivity::enableInputView enable:" + enable);
    emailText.setEnabled(enable);
    passwordText.setEnabled(enable);
  }

  /**
   * The inverse of the sign-in state: an enabled sign-out button disables the email and password
   * inputs.
   */
  private void enableSignoutView(boolean enable) {
    log.trace("OOBELoginActivity::enableSignoutView enable:" + enable);
    signInButton.setEnabled(enable);
    signInButton.setClickable(enable);
    enableInputView(!enable);
    signInButton.setText(R.string.oobe_logout_button);
  }

  /**
   * Routes the error code of a logout state. Any code that is not listed goes to the default
   * branch wherever it sits in the switch, and shows errMsg or the generic error text. Exceptions
   * from showDialog are swallowed.
   */
  private void handleLogoutResult(int errCode, String errMsg) {

    log.trace("OOBELoginActivity::onLogouted errorCode:" + errCode + " errInfo:<" + errMsg + ">");

    autoSignIn = false;

    switch (errCode) {
      case 0:
      case 1:
        // Codes 0 and 1 start auto-login, but only while it is still pending.
        if (needAutoLogin) {
          doAutoLogin();
        }
        break;

      default:

        Bundle args = new Bundle();
        args.putString("message", TextUtils.isEmpty(errMsg) ? getString(R.string.oobe_login_diag_err_text)
                : errMsg);
        try {
          showDialog(DLG_PASSWORD_MISSING, args);
        } catch (Exception exp) {
        }

        break;

      case 10:
      case 11:
      case 12:

        // Codes 10 to 12 are passed to the certificate dialog as CERT_ERR_CODE.
        Bundle sslErrorCodeInfo = new Bundle();
        sslErrorCodeInfo.putInt("CERT_ERR_CODE", errCode);

        try {
          showDialog(DLG_SSL_CERTIFICATE_ERROR, sslErrorCodeInfo);
        } catch (Exception exp) {
        }

        break;

      case 6: {
        // For code 6, the timeout dialog is shown when the account is the same or changed. Its
        // message uses the repeat variant only when the policy shows the discovery section and the
        // account is unchanged.
        if (isSameAccount() || isAccountChanged()) {
          loginTimedOutBefore = ProductPolicy.PolicyProvider.getPolicy().showsDiscoverySection() && !isAccountChanged();
          showDialog(OOBELoginActivity.DLG_LOGIN_TIMEOUT);
          break;
        }

        // When neither check matches, clearTempPassword is stopped from wiping the stored
        // password, and the error dialog is shown instead.
        clearPasswordPending = false;

        args = new Bundle();
        args.putString("message", TextUtils.isEmpty(errMsg) ? getString(R.string.oobe_login_diag_err_text)
                : errMsg);
        try {
          showDialog(DLG_PASSWORD_MISSING, args);
        } catch (Exception exp) {
        }
      }
      break;

      case 3: {
        try {
          showDialog(DLG_OEM_PKG_SUBSCRIPTION);
        } catch (Exception exp) {
        }
      }
      break;

      case 5: {
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", 1);
        // The proxy dialog receives TYPE 1 here; onPrepareDialog changes it before prepare runs.
        showDialog(DLG_PROXY_AUTH, bundle);
      }
      break;
    }
  }

  void updateView(Bundle bundle) {
    // Expects the keys "state", "errCode" and "errInfo" in the bundle.
    LoginState.LoginStatus status = (LoginState.LoginStatus) bundle.getSerializable("state");
    int errCode = bundle.getInt("errCode");
    String errMsg = bundle.getString("errInfo");

    log.trace("OOBELoginActivity::updateView state:" + status);

    switch (status) {
      case ST_LOGIN:
      try {
        // Dismissing a progress dialog that was never shown throws, and that exception is ignored.
        dismissDialog(DLG_PROGRESS);
      } catch (Exception exp) {
      }
      // On login, the screen switches to the sign-out state and then leaves through startMain.
      enableSignoutView(true);
      onLogined();
      break;
      case ST_LOGOUT:
      try {
        dismissDialog(DLG_PROGRESS);
      } catch (Exception exp) {
      }
      enableSigninView(true);
      handleLogoutResult(errCode, errMsg);
      break;
      case ST_DOING_LOGIN:
      // While login is in progress the inputs are disabled and the non-cancellable progress dialog
      // is shown.
      enableSigninView(false);
      showDialog(DLG_PROGRESS);
      break;
      case ST_UNKNOWN:
      // An unknown state asks the login manager to start its login setup.
      accountManager.initLogin();
      break;
      default:
      break;
    }
  }

  /**
   * A title-less dialog fragment that shows the help layout. Its link text uses the same
   * underlined format as the create-account link in initView, and it has its own link and OK
   * listeners.
   */
  public static class HelpDialogFragment extends DialogFragment {
    public static HelpDialogFragment newInstance() {
      HelpDialogFragment frag = new HelpDialogFragment();
      return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A theme of 0 lets DialogFragment pick the default theme for the no-title style.
      int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
      setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.account_alert_help, container, false);

      String linkTxt = String.format(getResources().getString(R.string.oobe_create_account_alert_content2),
              "<u>" + getResources().getString(R.string.create_account_link_stb) + "</u>");
      TextView htmlLinkText = (TextView) v.findViewById(R.id.account_alert_help_text_link);
      htmlLinkText.setText(Html.fromHtml(linkTxt));
      htmlLinkText.setOnClickListener(new HelpLinkClickListener(this));

      Button btnOk = (Button) v.findViewById(R.id.account_alert_help_button_ok);
      btnOk.setOnClickListener(new DialogDismissClickListener(this));

      return v;
    }
  }
}
