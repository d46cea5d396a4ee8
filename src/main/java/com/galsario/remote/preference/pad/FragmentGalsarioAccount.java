/*
 * Account settings screen that shows the stored sign-in name, the decrypted password and, under
 * the Ste policy, the server address, all read-only. The layout is inflated in onCreateView, and
 * then onActivityCreated looks up its views and fills them, so bindViews must run before
 * setupContent. Buttons and links hand their clicks to separate listener classes, each given this
 * fragment. Between onStart and onStop a login observer is registered with the shared
 * LoginManager. The login status is drawn by LoginStateRunnable, which also applies product-policy
 * overrides and refreshes the notification area.
 */
package com.galsario.remote.preference.pad;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsario.remote.cloud.portal.FeatureChecker;
import com.galsario.remote.cloud.portal.FulongUserHolder;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState.LoginStatus;
import com.galsario.remote.crypto.StringCipher;
import com.galsario.remote.policy.ProductPolicy.PolicyProvider;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.soliton.SsgProxyInfo;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentGalsarioAccount extends Fragment {
	static final Logger logger = LoggerFactory.getLogger("ST-Main");

	private EditText emailText;
	private EditText passwordText;
	private TextView statusText;
	private Button reconnectButton;
	private ProgressBar reconnectProgress;
	private Button signOutButton;
	LinearLayout featureShopLink;
	LinearLayout accountInfoLink;
	private TextView clearAllOscLink;
	private TableRow scUrlRow = null;
	private EditText scUrlText = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stored in a static field that onStart and onStop use. It is set here because, in the
		// fragment lifecycle, onActivityCreated runs before onStart.
		accountManager = com.galsario.remote.connect.LoginManager.getInstance(getActivity().getApplicationContext());
		
		// The title is set only on handsets.
		if (!com.galsario.remote.utils.DisplayUtils.isTablet()) {
			ActionBar actionBar = getActivity().getActionBar();
			if (PolicyProvider.isSte())
				actionBar.setTitle(R.string.settings_header_galsario_account_ste);
			else
				actionBar.setTitle(R.string.settings_header_galsario_account);
		}

		// Views are found through the activity rather than the inflated layout. This works only
		// once the fragment's view is attached, which is true by onActivityCreated.
		bindViews();
		setupContent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.settings_galsario_account, container, false);

		DisplayUtils.applyLayout(layout, getActivity());

		return layout;
	}
	
	/**
	 * Static, so every instance of this fragment shares one reference, and the most recent
	 * onActivityCreated assignment wins.
	 */
	static com.galsario.remote.connect.LoginManager accountManager;

	/**
	 * One observer per fragment instance. The same object is passed to addObserver and
	 * removeObserver, so the removal matches the registration.
	 */
	private LoginManager.LoginObserver stateListener = new AccountStateListener(this);

	@Override
	public void onStart() {
		super.onStart();

		// Paired with removeObserver in onStop, so status callbacks arrive only while the fragment
		// is started.
		accountManager.addObserver(stateListener);

	}

	@Override
	public void onStop() {
		logger.trace("FragmentGalsarioAccount::onStop");
		super.onStop();

		accountManager.removeObserver(stateListener);

	}

	// ----------------------------------------------------------
	// local methods
	// ----------------------------------------------------------

	private AppPreferences accountPrefs;

	/**
	 * The server-address row and field are looked up only under the Ste policy. Otherwise they
	 * stay null, which is why setupContent null-checks scUrlRow in its non-Ste branch.
	 */
	private void bindViews() {
		emailText = (EditText) getActivity().findViewById(R.id.email_text);
		passwordText = (EditText) getActivity().findViewById(R.id.password_text);
		statusText = (TextView) getActivity().findViewById(R.id.log_stat);
		reconnectButton = (Button) getActivity().findViewById(R.id.reconnect_button);
		reconnectProgress = (ProgressBar) getActivity().findViewById(R.id.reconnect_progressBar);
		signOutButton = (Button) getActivity().findViewById(R.id.sign_out_btn);
		featureShopLink = (LinearLayout) getActivity().findViewById(R.id.featureshop_link);
		accountInfoLink = (LinearLayout) getActivity().findViewById(R.id.accountifo_link);
		clearAllOscLink = (TextView) getActivity().findViewById(R.id.clearall_osc_link);
		
		if (PolicyProvider.isSte()) {
			scUrlRow = (TableRow) getActivity().findViewById(R.id.sc_url_ste);
			scUrlText = (EditText) getActivity().findViewById(R.id.sc_url_text);
		}
	}

	/**
	 * Fills the screen from preferences and wires the listeners. It dereferences every view found
	 * by bindViews, so it must run after it.
	 */
	private void setupContent() {
		accountPrefs = new AppPreferences(getActivity());

		String loginName = accountPrefs.getCloudEmail();

		String encryptedPassword = accountPrefs.getCloudPwdEnhanced();

		// Under Ste, an empty stored password falls back to AppConfig.DEFAULT_ENCRYPTED_PASSWORD
		// before decryption.
		if (PolicyProvider.isSte() && TextUtils.isEmpty(encryptedPassword)) {
			encryptedPassword = AppConfig.DEFAULT_ENCRYPTED_PASSWORD;
		}

		String plainPassword = null;
		// Decryption is attempted only for a non-empty value. On any exception the error is logged
		// and plainPassword stays null.
		if (!TextUtils.isEmpty(encryptedPassword)) {
			try {
				plainPassword = StringCipher.getInstance(getActivity().getApplicationContext()).decrypt(encryptedPassword);
			} catch (Exception e) {
				logger.error("exception:\n", e);
			}
		}

		// When the proxy info is enabled, its id and password replace the stored values. This
		// happens even if decryption above failed.
		if (SsgProxyInfo.getInstance().isEnabled()) {
			loginName = SsgProxyInfo.getInstance().getId();
			plainPassword = SsgProxyInfo.getInstance().getSsgPassword();
		}

		emailText.setText(loginName);
		passwordText.setText(plainPassword);

		// Disabled and unfocusable: these fields only display values and cannot be edited here.
		emailText.setEnabled(false);
		passwordText.setEnabled(false);
		emailText.setFocusable(false);
		passwordText.setFocusable(false);

		// Same isSte condition as in bindViews, so scUrlRow and scUrlText are non-null in this
		// branch. The address comes from the cloud prefix unless the proxy info is enabled.
		if (PolicyProvider.isSte()) {
			String scUrl = accountPrefs.getCloudPrefix();
			if (SsgProxyInfo.getInstance().isEnabled()) {
				scUrl = SsgProxyInfo.getInstance().getScAddr();
			}

			scUrlRow.setVisibility(View.VISIBLE);
			scUrlText.setText(scUrl);
			scUrlText.setEnabled(false);
			scUrlText.setFocusable(false);

		} else {
			if (scUrlRow != null)
				scUrlRow.setVisibility(View.GONE);
		}

		reconnectButton.setOnClickListener(new AccountActionClickListener(this));
		signOutButton.setOnClickListener(new AccountRemoveClickListener(this));
		signOutButton.requestFocus();
		
		// The feature-shop link is shown and clickable only when the policy allows a cloud
		// account.
		if(PolicyProvider.getPolicy().allowsCloudAccount()){
			featureShopLink.setVisibility(View.VISIBLE);
			featureShopLink.setOnClickListener(new AccountDialogClickListener(this));
		} else {
			featureShopLink.setVisibility(View.GONE);
		}

		// The account-info link is shown only for a trial plan.
		if (FeatureChecker.getInstance().hasTrialPlan()) {
			accountInfoLink.setVisibility(View.VISIBLE);
			accountInfoLink.setOnClickListener(new AccountInfoOpenClickListener(this));
		} else
			accountInfoLink.setVisibility(View.GONE);

		clearAllOscLink.setOnClickListener(new AccountRefreshClickListener(this));
	}


	/**
	 * Carries one login status and applies it to the views when run. It returns early if the
	 * fragment has no activity, since the views belong to that activity.
	 */
	class LoginStateRunnable implements Runnable {
		private LoginStatus status;
		
		public LoginStateRunnable(LoginStatus status) {
			this.status = status;
		}
		
		@Override
		public void run() {
			if (getActivity() == null) {
				return;
			}

			// Logged in: the reconnect button is visible but disabled. Logged out: it is enabled.
			// The three in-progress states hide the button and show the spinner.
			switch (status) {
			case ST_LOGIN:
				statusText.setText(R.string.oobe_loggedin_hit);
				reconnectButton.setVisibility(View.VISIBLE);
				reconnectButton.setEnabled(false);
				reconnectProgress.setVisibility(View.GONE);
				break;
			case ST_LOGOUT:
				statusText.setText(R.string.oobe_notloggedin_hit);
				reconnectButton.setVisibility(View.VISIBLE);
				reconnectButton.setEnabled(true);
				reconnectProgress.setVisibility(View.GONE);
				break;
			case ST_DOING_LOGIN:
				statusText.setText(R.string.oobe_notloggedin_hit);
				reconnectButton.setVisibility(View.GONE);
				reconnectProgress.setVisibility(View.VISIBLE);
				break;
			case ST_DOING_LOGOUT:
				statusText.setText(R.string.oobe_notloggedin_hit);
				reconnectButton.setVisibility(View.GONE);
				reconnectProgress.setVisibility(View.VISIBLE);
				break;
			case ST_DOING_CANCEL:
				statusText.setText(R.string.oobe_notloggedin_hit);
				reconnectButton.setVisibility(View.GONE);
				reconnectProgress.setVisibility(View.VISIBLE);
				break;
			// An unknown status triggers the sign-out button programmatically, which runs its
			// AccountRemoveClickListener.
			case ST_UNKNOWN:
				signOutButton.performClick();
				break;
			default:
			}
			
			// Runs after the switch, so it overrides it. When the policy does not show
			// multi-monitor, the text always reads logged-in and both the button and the spinner
			// are hidden, whatever the status was.
			com.galsario.remote.policy.ProductPolicy prodPolicy = com.galsario.remote.policy.ProductPolicy.PolicyProvider.getPolicy();
			if (!prodPolicy.showsMultiMonitor()) {
				logger.trace("force hide reconnect button");
				statusText.setText(getResources().getString(R.string.oobe_loggedin_hit));
				reconnectButton.setVisibility(View.GONE);
				reconnectProgress.setVisibility(View.GONE);
			}

			// The notification area is refreshed only when the policy shows file transfer.
			if (prodPolicy.showsFileTransfer()) {
				updateNotification();
			}
		}
	}

    /**
     * Does nothing if the fragment is detached. Otherwise it shows ClearOSCDialog through the
     * activity's FragmentManager under the tag DIALOG_TAG_CLEARALL.
     */
    final void showClearOscDialog() { 
    	if(getActivity() == null)
    		return;
		FragmentManager fm = getActivity().getFragmentManager();

		// Create and show the dialog.
		ClearOSCDialog diag = new ClearOSCDialog();
		diag.show(fm, "DIALOG_TAG_CLEARALL");
    }

	/**
	 * Picks one of three states in priority order. A user notification shows its text with the
	 * normal icon. Otherwise, if login is needed, the default message shows with the fatal icon.
	 * Otherwise the hint is hidden.
	 */
	private void updateNotification() {
		logger.trace("");
		if (FulongUserHolder.hasNotification()) {
			String msg = FulongUserHolder.getUser().getNotification().getInfo().getText();

			getActivity().findViewById(R.id.notification_hint).setVisibility(View.VISIBLE);

			((TextView) getActivity().findViewById(R.id.notification_msg)).setText(msg);
			((ImageView) getActivity().findViewById(R.id.notification_icon)).setImageResource(R.drawable.user_notification_hint);
		} else if (LoginManager.isLoginNeeded()) {
			String msg = getResources().getString(R.string.settings_notification_default);
			getActivity().findViewById(R.id.notification_hint).setVisibility(View.VISIBLE);

			((TextView) getActivity().findViewById(R.id.notification_msg)).setText(msg);
			((ImageView) getActivity().findViewById(R.id.notification_icon)).setImageResource(R.drawable.user_notification_hint_fatal);
		} else {
			getActivity().findViewById(R.id.notification_hint).setVisibility(View.GONE);
		}

	}


	/**
	 * Public and static, as DialogFragment requires, so the framework can recreate it. OK goes to
	 * ClearOscConfirmListener, Cancel goes to ClearOscCancelListener, and both receive this
	 * dialog; back-cancel is allowed.
	 */
	public static class ClearOSCDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return 
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.clear_osc_dialog_title)
						.setMessage(R.string.clearall_osc_dialog_msg)
						.setCancelable(true)
						.setPositiveButton(R.string.ok_button, new ClearOscConfirmListener(this))
						.setNegativeButton(R.string.cancel_button, new ClearOscCancelListener(this))
						.create();

		}
	}

}
