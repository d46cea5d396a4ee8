/*
 * Settings PreferenceActivity whose header list depends on the Ste policy and on whether adding
 * devices is shown. An optional showNotification extra can open the account fragment directly on
 * handsets. From onCreate to onDestroy it listens for the BC_BE_BASE_AUTH_FAILED broadcast, and
 * error messages are shown through managed dialogs 29 and 27. Its idle-session handling in
 * onResume, onStart, onStop and onUserLeaveHint matches PreferenceMore.
 */
package com.galsario.remote.preference.pad;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.dialog.LoginErrorDialog;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.policy.ProductPolicy.PolicyProvider;
import com.galsario.remote.session.input.IdleDetector;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.utils.NetworkUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceSettings extends PreferenceActivity {
	/**
	 * Initialize Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger("ST-View");

	/**
	 * Whether the account panel should be opened to show the notification.
	 */
	private boolean notificationRequested = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts for the
	 * whole life of the activity.
	 */
	protected BroadcastReceiver authFailedReceiver = new SettingsAuthFailureReceiver(this);
	
	/**
	 * An empty or null message sends no bundle. onPrepareDialog then falls back to
	 * api_err_diag_desc; for example, showErrorDialog("") gives null args, an empty errText and
	 * the generic text.
	 */
	protected void showErrorDialog(String message) {
		Bundle args = null;

		if (!TextUtils.isEmpty(message)) {
			args = new Bundle();
			args.putString("Message", message);
		}

		showDialog(29, args);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		// Prod policy.
		ProductPolicy prodPolicy = PolicyProvider.getPolicy();

		// Select PAD settings layout resource.
		if (PolicyProvider.isSte()) {
			// The Ste check wins over showsAddDevice.
			loadHeadersFromResource(R.xml.preference_headers_settings_hide_specifyip_ste, target);
		} else if (prodPolicy.showsAddDevice()) {
			loadHeadersFromResource(R.xml.preference_headers_settings, target);
		} else {
			loadHeadersFromResource(R.xml.preference_headers_settings_hide_specifyip, target);
		}

		DisplayUtils.applyHeaderLayout(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getActionBar();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			actionBar.setHomeButtonEnabled(true);

		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.setTitle(R.string.menu_settings);

		DisplayUtils.setupActionBar(this, actionBar);
		DisplayUtils.styleActionBar(this, actionBar);
		DisplayUtils.setMultiPane(isMultiPane());

		/**
		 * Get whether to show notification hint or not.
		 */
		String action = getIntent().getDataString();
		// The extra is read only when the intent carries no data string. If there are no extras,
		// the resulting exception is caught and notificationRequested stays false. The extra is
		// removed after reading, so later reads of this intent see no request.
		if (TextUtils.isEmpty(action)) {
			try {
				notificationRequested = getIntent().getExtras()
						.getBoolean("showNotification");
				getIntent().removeExtra("showNotification");
			} catch (Exception e) {
			}
		}

		// One pane: the account opens as its own screen (startPreferencePanel now only fills the
		// hidden panel of this one).
		if (notificationRequested && !DisplayUtils.isTablet()) {
			// On handsets the account screen is opened immediately.
			startWithFragment(FragmentGalsarioAccount.class.getName(), null, null, 0);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("BC_BE_BASE_AUTH_FAILED");
		// The app sends this action to itself; targetSdk 34+ needs the exported flag.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			registerReceiver(authFailedReceiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(authFailedReceiver, filter);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the registration in onCreate; unregistering a receiver that was never registered
		// would throw.
		unregisterReceiver(authFailedReceiver);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}

		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Only ids 29 and 27 produce dialogs; any other id returns null.
		switch (id) {
		case 29:
			return new SettingsDialog(this, this);
		case 27:
			return new LoginErrorDialog(this, id);

		default:
			break;
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// For managed dialogs this runs on every showDialog, so dialog 29, though created once,
		// shows the message of the latest call.
		super.onPrepareDialog(id, dialog, args);

		switch (id) {
		case 29: {
			// Starts empty so that missing args fall through to the generic message below.
			String errText = "";
			if (args != null) {
				errText = args.getString("Message");
			}

			((AlertDialog) dialog).setMessage(TextUtils.isEmpty(errText) ? getString(R.string.api_err_diag_desc) : errText);

			dialog.setTitle(getString(R.string.oobe_login_diag_err_title));
			break;
		}
		default:
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Same order as PreferenceMore: being offline under enterprise goes to login; otherwise,
		// under Ste, the idle session is stopped while this screen is shown.
		if (!NetworkUtils.isNetworkConnected(this) && AppConfig.isEnterprise())
			AppConfig.launchLogin(this, false, false);
        else if (PolicyProvider.isSte()) 
        {
			RemoteApp ste_cont = (RemoteApp) this.getApplicationContext();
			IdleDetector session = ste_cont.getSession();
			if (session != null)
				session.stop();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		RemoteApp app = (RemoteApp) getApplicationContext();
		IdleDetector session = app.getSession();
		// Observed only if a session exists when the activity starts; onStop removes the same
		// instance.
		if (session != null) {
			session.addObserver(sessionObserver);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		RemoteApp app = (RemoteApp) getApplicationContext();
		Observable session = app.getSession();
		if (session != null) {
			session.deleteObserver(sessionObserver);
		}
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		// Under Ste, idle detection restarts when the user leaves, reversing the stop done in
		// onResume.
		if (PolicyProvider.isSte() && ((RemoteApp)this.getApplicationContext()).getSession() != null) 
        {
        	((RemoteApp)this.getApplicationContext()).getSession().restart();
        }
	}
	
	/**
	 * A single instance, so deleteObserver in onStop removes exactly what onStart added.
	 */
	private Observer sessionObserver = new SettingsSessionObserver(this);
}
