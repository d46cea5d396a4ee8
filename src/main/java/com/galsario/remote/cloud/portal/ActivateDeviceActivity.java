/*
 * Runs the device activation screen, where the user enters a server URL, an email and an
 * activation code, and the SHA-1 hex digest of that code is sent to the URL's server through
 * CloudAccess. A tap on the activation button runs validateInput, checkAccountValidity and a
 * network check, then saveInputs and startActivation, with managed dialogs for progress and
 * errors. The running task reports through onTaskState, which stores resultCode and errorMessage
 * and posts the code to the handler. onPrepareDialog later turns those fields into dialog text.
 * The fields are prefilled from AppPreferences and from an SteUrlBean in the intent, which can
 * also start activation on launch.
 */
package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.task.Task;
import com.galsario.remote.task.Task.TaskListener;
import com.galsario.remote.task.Task.TaskStatus;
import com.galsario.remote.bean.SteUrlBean;
import com.galsario.remote.crypto.HashUtil;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.dialog.SslCertificateDialog;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.utils.EmailUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.StEditText;

import java.net.URL;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivateDeviceActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, TaskListener{
	static final Logger log = LoggerFactory.getLogger("ST-Main");

	private TextView panelTitle;
	private LinearLayout panelContent;

	private TextView urlTitle;	
	private EditText urlText;
	StEditText emailText;
	StEditText activationText;
	private String email;
	private String activationCode;
	private String url;
	Button activationButton;
	private TextView backToLoginText;

	/**
	 * Static, so one CloudAccess reference is shared by every instance. onCreate sets it, and
	 * checkAccountValidity fetches it again if it is null.
	 */
	private static CloudAccess sessionManager;

	/**
	 * Sent as the decimal string "0" as the last argument of the activation request.
	 */
	private int requestType = 0;
	/**
	 * Hex form of the SHA-1 digest of the activation code, built in startActivation.
	 */
	private String encodedKey;
	AppPreferences preferences;

	Boolean checked = false;

	/**
	 * 0 means no input error. onClick sets 1 when a field is empty, and validateInput sets 2 for a
	 * bad URL. buildInputErrorText maps the value to dialog text.
	 */
	private int inputError = 0;

	private SteUrlBean urlBean = null;

    /**
     * Last API status from onTaskState, saved across recreation so dialog 1 can rebuild its
     * message.
     */
    int resultCode = 0;
	private Handler handler = null;
	/**
	 * First server error for statuses of 400 and above; buildErrorText uses it for 401 when it is
	 * not empty.
	 */
	private String errorMessage = null;

    Task task = null;
    /**
     * True when saveInputs found a URL that differs, ignoring case, from the stored prefix.
     */
    private boolean urlChanged = false;

    private void bindViews() {
        // set up the panel view
        panelTitle = (TextView)findViewById(R.id.pannel_title);
        // The activation layout is added to this panel before the input ids are looked up, because
        // the activity's findViewById only finds views that are attached.
        panelContent = (LinearLayout)findViewById(R.id.pannel_content);

        // inflate the content view
        LayoutInflater layoutInflater = (LayoutInflater)getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.account_content_activate, null);
        LinearLayout layout = (LinearLayout)view;

        // set up the content view
        panelContent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // set up the input views
        urlTitle = (TextView) findViewById(R.id.url_title);
        urlText = (EditText) findViewById(R.id.url_text);
        emailText = (StEditText) findViewById(R.id.email_text);
        activationText = (StEditText) findViewById(R.id.activation_text);
        activationButton = (Button) findViewById(R.id.activation_btn);
        backToLoginText = (TextView)findViewById(R.id.back_to_login);
    }
	
	/**
	 * Starts from the generic error title and overrides it by status. For example, 401 with an
	 * empty errorMessage gives the invalid-code text, 408 falls in 402–423 and gives the timeout
	 * text, and 500 keeps the title.
	 */
	private String buildErrorText(){
		String strError = getString(R.string.activate_diag_err_title);

		switch(resultCode){
			case 401:
				strError = !TextUtils.isEmpty(errorMessage)?errorMessage:getString(R.string.activate_diag_invalid_code_text);
				break;
			case 403:
				strError = getString(R.string.oobe_login_diag_account_disabled);
				break;
			case 404:
				strError =  getString(R.string.oobe_login_diag_account_not_existed);
				break;
			default:
				if(resultCode > 401 && resultCode <= 423){
					strError = getString(R.string.cloud_access_timeout_text);
				}
				break;
		}
		
		return strError;
	}
	
	/**
	 * Returns null when inputError is 0 or has any value other than 1 or 2.
	 */
	private String buildInputErrorText(){
		String err = null;
		switch(inputError){
			case 1:
				err = getString(R.string.oobe_login_diag_err_text_ste);
				break;
			case 2:
				err = getString(R.string.oobe_input_galsario_center_err_dec);
				break;
		}
		
		return err;
	}
	
	private void initHandler(){
		// onCreate builds this before the auto-activation click, and onTaskState posts every
		// result code to it.
		handler = new ActivateResponseHandler(this);
	}

	private void initViews() {
		panelTitle.setText(R.string.activate_title);
		activationText.setTypeface(Typeface.DEFAULT);

		backToLoginText.setOnClickListener(this);
		activationButton.setOnClickListener(this);
        // The button starts disabled; updateActivationButton is what enables it once all three
        // fields are filled without errors.
        activationButton.setClickable(false);
        activationButton.setEnabled(false);

		String prefixText = getResources().getString(R.string.activate_back_to_login);
		backToLoginText.setText(Html.fromHtml("<u>" + prefixText + "</u>"));

		emailText.setOnFocusChangeListener(this);
		activationText.setOnFocusChangeListener(this);
        urlText.setOnFocusChangeListener(this);

        ActivateTextWatcher textWatcher = new ActivateTextWatcher(this);
        emailText.addTextChangedListener(textWatcher);
        activationText.addTextChangedListener(textWatcher);
        urlText.addTextChangedListener(textWatcher);

        new ActivateEnterKeyListener(this);

		emailText.setOnKeyListener(new ActivateFocusKeyListener(this));
		activationText.setOnKeyListener(new ActivateSubmitKeyListener(this));
        urlText.setOnKeyListener(new ActivateNextFieldKeyListener(this));

		
		url = preferences.getCloudTempPrefix();
		email = preferences.getCloudTempEmail();
		
		emailText.setText(email);
		
		urlText.setText(url);
		
		// activationCode was read from the SteUrlBean in onCreate before initViews ran; without a
		// bean it is null.
		activationText.setText(activationCode);

		// Focus goes to the first empty field in URL, email, code order. For example, a stored URL
		// with no stored email focuses the email field.
		if(TextUtils.isEmpty(url)){
			urlText.requestFocus();
		}else if(TextUtils.isEmpty(email)){
			emailText.requestFocus();
		}else{
			activationText.requestFocus();
		}

	}

	private boolean saveInputs() {
		String savedUrl = urlText.getText().toString().trim();
		String savedEmail = emailText.getText().toString().trim();

		// The comparison is made before the preference is overwritten on the next line; after the
		// write it could never differ.
		if (!preferences.getCloudTempPrefix().equalsIgnoreCase(savedUrl)) {
			urlChanged = true;
		} else {
			urlChanged = false;
		}

		preferences.setCloudTempPrefix(savedUrl);
		preferences.setCloudTempEmail(savedEmail);
		url = savedUrl;
		email = savedEmail;

		// Unlike the URL and email, the code is not trimmed, and startActivation hashes exactly
		// this text. The method always returns true.
		Editable activationCodeEdit = activationText.getText();
		activationCode = activationCodeEdit.toString();
		return true;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

		switch (v.getId()) {
			case R.id.activation_btn:
				// Checks run in order: URL format first (dialog 7 with inputError 2), then empty
				// fields (inputError 1), then connectivity (dialog 8).
				if (!validateInput()) {
					showDialog(7);
					break;
				}
				if (!checkAccountValidity()) {
					inputError = 1;
					showDialog(7);
					break;
				}

				if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
					// saveInputs has to come before startActivation, which reads the url, email
					// and activationCode fields it sets. The progress dialog is shown before the
					// task starts.
					saveInputs();
					showDialog(0);
					startActivation();
				} else {
					showDialog(8);
				}
				break;

			case R.id.back_to_login:
				// Returns to login without passing the bean back, using the slide transition.
				exitActivity(false, true);
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		LinearLayout contentRoot = (LinearLayout)findViewById(R.id.frame_content_panel);
		
		// Only the panel background is swapped for the orientation; the layout is not inflated
		// again here.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			contentRoot.setBackgroundResource(R.drawable.oobe_pannel_bg);
		}else{
			contentRoot.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = new AppPreferences(this);
		
		Intent requestIntent = getIntent();
		Bundle bundle = requestIntent.getExtras();
		
		// The bean must be read before initViews, which places its activation code in the field.
		if(bundle != null){
			urlBean = (SteUrlBean)bundle.getSerializable("STE_URL_BEAN");
			if(urlBean != null){
				activationCode = urlBean.getActivationCode();
			}
		}
		
		// A default bean lets shouldAutoActivate and exitActivity run without null checks.
		if(urlBean == null){
			urlBean = new SteUrlBean(); 
		} 
		
		setTitle("");
		setContentView(R.layout.account_frame);
        bindViews();
        initViews();
		
		initHandler();

		DisplayUtils.setupActionBar(this, getActionBar());
		
		// Set before the auto-activation click below, because that click can reach
		// startActivation, which uses sessionManager.
		sessionManager = CloudAccess.getInstance(getApplicationContext());
		
		if(urlBean.shouldAutoActivate()){
			// performClick runs the same onClick path, so automatic activation still goes through
			// validation and the network check.
			activationButton.performClick();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog dialog = null;
		AlertDialog.Builder builder;
		switch(id){
			case 0:
				// Back presses and outside touches cannot close this dialog; only its Cancel
				// button, handled by ActivateCancelDismissListener, can.
				dialog = new ProgressDialog(this);
	            ((ProgressDialog)dialog).setMessage(getString(R.string.activate_diag_title));
	            ((ProgressDialog)dialog).setIndeterminate(true);
	            ((ProgressDialog)dialog).setCancelable(false);
	            dialog.setButton(getString(R.string.cancel_button),
	                			 new ActivateCancelDismissListener(this));
	            dialog.setOnShowListener(new ActivateDialogShowListener(this));
				break;
			case 1:
				// This message is a placeholder. onPrepareDialog replaces it with buildErrorText
				// each time the dialog is shown.
				builder = new AlertDialog.Builder(this).setTitle(getString(R.string.activate_diag_err_title))
							.setMessage(getString(R.string.activate_diag_err_title))
							.setCancelable(true)
							.setNegativeButton(getString(R.string.ok_button),
									new ActivateDeviceRetryListener(this));
	            dialog = builder.create();
				break;
			case 2:
				// The email is read when the dialog is first created; onPrepareDialog has no case
				// for id 2, so the text is not refreshed there.
				String email = preferences.getCloudTempEmail();
				
				builder = new AlertDialog.Builder(this).setTitle(getString(R.string.activate_diag_success_title))
						.setMessage(String.format(getString(R.string.activate_diag_success_text), email))
						.setCancelable(true)
						.setNegativeButton(getString(R.string.ok_button),
								new ActivateDeviceConfirmListener(this));

				dialog = builder.create();
				break;
			case 7:
				// onPrepareDialog replaces this message with buildInputErrorText, so it reflects
				// the current inputError.
				builder = new AlertDialog.Builder(this).setTitle(getString(R.string.activate_diag_err_title))
						.setMessage(getString(R.string.oobe_login_diag_err_text_ste))
						.setCancelable(true)
						.setNegativeButton(getString(R.string.ok_button),
								new EmptyActivateDialogListener(this));
	            dialog = builder.create();
	            break;
			case 8:
				builder = new AlertDialog.Builder(this).setTitle(getString(R.string.activate_diag_err_title))
						.setMessage(getString(R.string.oobe_login_diag_network_err_text))
						.setCancelable(true)
						.setNegativeButton(getString(R.string.ok_button),
								new ActivateDeviceReloadListener(this));
	            dialog = builder.create();
				break;
			case 9:
			    final ActivateCancelClickListener runnable = new ActivateCancelClickListener(this);
			    dialog = new SslCertificateDialog(this, runnable);
			    break;
			case 17:
				dialog = new ProxyAuthDialog(this);
			    break;
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch(id){
			case 1:
                String strError = buildErrorText();
                ((AlertDialog)dialog).setMessage(strError);
				break;
			case 7:
                ((AlertDialog)dialog).setMessage(buildInputErrorText());
				break;
			case 17:
				// The proxy dialog receives its type through args before prepare reads them.
				args.putInt("TYPE", 8);
				((ProxyAuthDialog)dialog).prepare(args);
			default:
				break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restoring these fields lets a recreated error dialog show the same text through
		// buildErrorText.
		errorMessage = savedInstanceState.getString("error_message");
		resultCode = savedInstanceState.getInt("resultCode");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// In enterprise builds, being offline on resume sends the user to the login screen.
		if(!NetworkUtils.isNetworkConnected(this)){
			if(AppConfig.isEnterprise()){
				AppConfig.launchLogin(this, true, false);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("resultCode", resultCode);
		outState.putString("error_message", errorMessage);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private boolean checkAccountValidity(){
		boolean result = false;
		
		Editable temp = emailText.getText();
		// The email and URL are trimmed and lower-cased here; the activation code is taken as
		// typed.
		String emailCache = temp.toString().trim().toLowerCase();

		temp = activationText.getText();
		String activationCache = temp.toString();
		
		temp = urlText.getText();
		String urlCache = temp.toString().trim().toLowerCase();
		
		// Check input validity.
		if(!TextUtils.isEmpty(emailCache) && !TextUtils.isEmpty(urlCache) && !TextUtils.isEmpty(activationCache)){
			if(sessionManager == null){
				log.debug("CheckAccountValidity, CA is null");
				sessionManager = CloudAccess.getInstance(getApplicationContext());
			}

			if(urlCache != urlCache){
				log.trace("change display: new URL=" + urlCache + " org URL=" + urlCache);
			}

			// Writes the normalized values back into the fields so that saveInputs stores them.
			urlText.setText(urlCache);
			emailText.setText(emailCache);

			result = true;
		}
		
		return result;
	}
	
	private void startActivation(){
		try {
			// The server receives the hex SHA-1 digest of the code's bytes as the key, not the
			// code text.
			byte[] activationEnc = HashUtil.sha1(activationCode.getBytes());
			encodedKey = ByteUtils.bytesToHex(activationEnc);
			
			// Keep only the part of the email before the "@@@@@@" marker.
			if((email.contains("@@@@@@"))&&(email.indexOf("@@@@@@")>1)){
				email = email.substring(0, email.indexOf("@@@@@@"));
			}
			
			// the device is activated on the server of the URL field
			sessionManager.setHost(url);
			task = sessionManager.execute(101, email, encodedKey, ""+requestType);
			task.setListener(this);
			task.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private boolean validateInput() {
		String cache = "";
		String siteName = "";

		cache = urlText.getText().toString();
		siteName = emailText.getText().toString();

		inputError = 0;

		if (siteName == null)
			inputError = 1;

		if (cache != null) {
			if (cache.toLowerCase().contains("http://")) {
				inputError = 2;
			} else if (cache.toLowerCase().contains("https://")) {
				if (EmailUtils.isValidUrl(cache)) {
					log.trace("ActivateDevice::checkInput - URL is valid: " + cache);
				} else {
					log.trace("ActivateDevice::checkInput - URL is invalid: " + cache);
					inputError = 2;
				}
			} else {
				String fullUrl = "https://" + cache;
				if (EmailUtils.isValidUrl(fullUrl)) {
					log.trace("ActivateDevice::checkInput - URL is valid: " + cache);
				} else {
					log.trace("ActivateDevice::checkInput - URL is invalid: " + cache);
					inputError = 2;
				}
				cache = fullUrl;
			}
			if (resolvePort(cache) <= 0) {
				inputError = 2;
			}
		} else {
			inputError = 2;
		}

		return (inputError == 0 ? true : false);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}	
	
	public void triggerActivation(){
		// Uses performClick, so a caller gets the same validation as a tap.
		activationButton.performClick();
	}
	
	public void openInitPassword(){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), InitPasswordActivity.class);

		// The one-time password is passed only when the trimmed field is not empty, and CA_LOGGED
		// is set to false.
		String otp = activationText.getText().toString().trim();
		if (!TextUtils.isEmpty(otp)) {
			Bundle b = new Bundle();
			b.putString("ONE_TIME_PWD", otp);
			b.putBoolean("CA_LOGGED", false);
			intent.putExtras(b);
		}

		startActivity(intent);
		finish();
	}
	
	protected void updateActivationButton(){

		// Lengths are checked on untrimmed text, so a field holding only spaces counts as filled
		// here; checkAccountValidity catches it on click.
		String url = urlText.getText().toString();
		String email = emailText.getText().toString();
		String activationCode = activationText.getText().toString();

		if(email.length() > 0 
			&& emailText.getError() == null
			&& url.length() > 0 
			&& urlText.getError() == null
			&& activationCode.length() > 0 
			&& activationText.getError() == null){

			activationButton.setClickable(true);
            activationButton.setEnabled(true);
		}else{
			activationButton.setClickable(false);
            activationButton.setEnabled(false);
		}
	}

	// Returns 443 for a usable or default port, 0 for an out-of-range port, -1 for a malformed URL.
	private int resolvePort(String url) {
		int port = -1;

		try {
			URL serverURL = new URL(url);
			port = serverURL.getPort();
			if (-1 != port && (port <= 0 || port > 65535))
				port = 0;
			else
				port = 443;
		} catch (Exception e) {
		}

		return port;
	}
	
	void exitActivity(boolean informUser, boolean fadeOut){
		// The enhanced password preference is cleared on every exit path.
		preferences.setCloudPwdEnhanced(null);
		// Only an informed exit for an STE login passes the bean back to the login screen; other
		// exits just launch login.
		if(informUser && urlBean.isSteLogin()){
			Intent loginIntent = AppConfig.getLoginIntent(this);
			urlBean.setSteLogin(false);
			urlBean.steLogin = true;
			Bundle bundle = new Bundle();
			bundle.putSerializable("STE_URL_BEAN", urlBean);
			loginIntent.putExtras(bundle);
			startActivity(loginIntent);
		}else{
			AppConfig.launchLogin(this, false, false);
		}

		if(fadeOut){
			// Applied before finish, so the slide animation replaces the default transition.
			overridePendingTransition(R.anim.push_right_in_ste, R.anim.push_left_out);	
		}
		
		finish();
	}

	@Override
	public void onTaskState(Task task, TaskStatus state) {
		log.trace("onTaskStatusChange - " + state.taskState + ", apiState="+state.apiState);

        // The raw API status is stored first; the next steps may replace errorMessage or the code.
        resultCode = state.apiState;
		if(state.apiState>=400){
			errorMessage = AppConfig.getFirstError(state);
		}
		
		if(state.apiState==0 && NetworkUtils.isNetworkConnected(getApplicationContext())){
            // Status 0 while the network is up becomes 408, which buildErrorText turns into the
            // timeout text.
            resultCode = 408;
		}

		// The handler receives the status as the message's what value.
		Message message = handler.obtainMessage(resultCode);
		handler.sendMessage(message);
	}

    @Override
    public void onTaskDone(Task task) {

    }
}
