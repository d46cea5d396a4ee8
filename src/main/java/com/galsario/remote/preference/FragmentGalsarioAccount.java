/*
 * Shows the cloud account as a read-only settings screen and reflects the login state. onCreate
 * builds the window, binds the views, then fills them from stored preferences, or from
 * SsgProxyInfo when that is enabled, and gives each link and button its listener. The static
 * LoginManager is fetched in onCreate, and the AccountStateListener is registered with it from
 * onStart to onStop. UpdateViewRunnable maps a LoginStatus onto the status text, reconnect button
 * and progress bar. The product policy can then override that result and decide whether the
 * notification area is refreshed.
 */
package com.galsario.remote.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsario.remote.cloud.portal.FeatureChecker;
import com.galsario.remote.cloud.portal.FulongUserHolder;
import com.galsario.remote.crypto.StringCipher;
import com.galsario.remote.dialog.LoginErrorDialog;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginManager.LoginObserver;
import com.galsario.remote.connect.LoginState.LoginStatus;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.policy.ProductPolicy.PolicyProvider;
import com.galsario.remote.soliton.SsgProxyInfo;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentGalsarioAccount extends Activity {
	final static Logger logger=LoggerFactory.getLogger("ST-Main");
	/**
	 * Static, so all instances share one manager; it is reassigned from the application context on
	 * every onCreate.
	 */
	static LoginManager accountManager;
	
	LinearLayout accountInfoLink;
	LinearLayout featureShopLink;
	private Button reconnectButton;
	private ProgressBar reconnectProgress;
	private Button signOutButton;
	private EditText emailText;
	private EditText passwordText;
	private TextView statusText;

    /**
     * This row and the text below it are looked up only when PolicyProvider.isSte() is true, and
     * stay null otherwise.
     */
    private TableRow scUrlRow = null;
    private EditText scUrlText = null;
	
	private AppPreferences settingsStore;
    /**
     * Created once with the activity, so the same object is added in onStart and removed in
     * onStop; removal needs the identical instance.
     */
    private LoginObserver accountListener = new AccountStateListener(this);
    private TextView clearAllOscLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature throws if called after content is set, so it must come before
        // setContentView, and setFeatureInt must follow it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.settings_galsario_account);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_settings);

        accountManager=LoginManager.getInstance(getApplicationContext());

        // bindViews must run before loadAccountInfo, which reads every view field that bindViews
        // assigns.
        setupTitleBar();
        bindViews();
        loadAccountInfo();

        DisplayUtils.applyDisplaySettings(this);
    }
	
    @Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 27:
			dialog=new LoginErrorDialog(this, id);
			break;
		case 100:
			AlertDialog.Builder builder=new AlertDialog.Builder(this)
			   .setTitle(R.string.clear_osc_dialog_title)
			   .setMessage(R.string.clearall_osc_dialog_msg)
			   .setCancelable(true)
			   .setPositiveButton(R.string.ok_button, new AccountLogoutListener(this))
			   .setNegativeButton(R.string.cancel_button, new EmptyDialogClickListener(this));
			dialog=builder.create();
			break;
		}
		return dialog;
	}

    @Override
    protected void onStart() {
        super.onStart();

        logger.trace("FragmentGalsarioAccount::onStart");
        // Registering here and removing in onStop limits login-state callbacks to the time the
        // screen is started.
        accountManager.addObserver(accountListener);
    }

    @Override
    protected void onStop() {

        logger.trace("FragmentGalsarioAccount::onStop");

        super.onStop();

        accountManager.removeObserver(accountListener);
    }

	private void bindViews() {
        emailText = (EditText) findViewById(R.id.email_text);
        passwordText = (EditText) findViewById(R.id.password_text);
        statusText = (TextView) findViewById(R.id.log_stat);
        reconnectButton = (Button) findViewById(R.id.reconnect_button);
        reconnectProgress = (ProgressBar) findViewById(R.id.reconnect_progressBar);
        signOutButton = (Button) findViewById(R.id.sign_out_btn);
        featureShopLink = (LinearLayout) findViewById(R.id.featureshop_link);
        accountInfoLink = (LinearLayout) findViewById(R.id.accountifo_link);
        clearAllOscLink = (TextView)findViewById(R.id.clearall_osc_link);

		if (PolicyProvider.isSte()) {
			scUrlRow = (TableRow) findViewById(R.id.sc_url_ste);
			scUrlText = (EditText) findViewById(R.id.sc_url_text);
		}
	}

	private void setupTitleBar() {
        LinearLayout homeLink;
        TextView titleText;
        
		homeLink=(LinearLayout)findViewById(R.id.title_bar_home);
		titleText=(TextView)findViewById(R.id.title_bar_text);
		if (PolicyProvider.isSte()) {
			titleText.setText(R.string.settings_header_galsario_account_ste);
		} else {
			titleText.setText(R.string.settings_header_galsario_account);
		}
		
		// The home link in the custom title closes the screen through AccountCloseListener.
		homeLink.setOnClickListener(new AccountCloseListener(this));
	}

	private void loadAccountInfo() {
        settingsStore=new AppPreferences(getApplicationContext());

        String email=settingsStore.getCloudEmail();
        // The stored password is encrypted and is decrypted below before it is shown.
        String password=settingsStore.getCloudPwdEnhanced();

        // STE falls back to a preset value when no password is stored
        if (PolicyProvider.isSte() && TextUtils.isEmpty(password)) {
            password = AppConfig.cachedValue;
        }

        // Stays null when nothing is stored or decryption throws; the error is only logged, and
        // setText(null) leaves the password field empty.
        String rawPwd=null;
        if(!TextUtils.isEmpty(password)){
            try {
                rawPwd= StringCipher.getInstance(getApplicationContext()).decrypt(password);
            } catch (Exception e) {
                logger.error("e:\n", e);
            }
        }
		// When SsgProxyInfo is enabled, its id and password replace the stored ones outright,
		// whether or not decryption succeeded.
		if(SsgProxyInfo.getInstance().isEnabled()){
			email=SsgProxyInfo.getInstance().getId();
			rawPwd=SsgProxyInfo.getInstance().getSsgPassword();
		}
        emailText.setText(email);
        passwordText.setText(rawPwd);
        // readonly
        emailText.setEnabled(false);
        emailText.setFocusable(false);
        passwordText.setEnabled(false);
        passwordText.setFocusable(false);
        // For STE the SC address row is shown, filled from the stored prefix unless SsgProxyInfo
        // supplies its own address.
        if (PolicyProvider.isSte()) {
            String scPrefix = settingsStore.getCloudPrefix();
            if (SsgProxyInfo.getInstance().isEnabled())
                scPrefix = SsgProxyInfo.getInstance().getScAddr();

            // SSG: SC address
            scUrlRow.setVisibility(View.VISIBLE);
            scUrlText.setText(scPrefix);
            // readonly
            scUrlText.setEnabled(false);
            scUrlText.setFocusable(false);
        } else if (scUrlRow != null) {
            scUrlRow.setVisibility(View.GONE);
        }

        reconnectButton.setOnClickListener(new AccountActionListener(this));
        signOutButton.setOnClickListener(new AccountConfirmListener(this));

		// The feature shop link is shown, and gets its listener, only when the policy allows a
		// cloud account.
		if(PolicyProvider.getPolicy().allowsCloudAccount()){
			featureShopLink.setVisibility(View.VISIBLE);
		    featureShopLink.setOnClickListener(new AccountLoginCheckListener(this));
		}else {
			featureShopLink.setVisibility(View.GONE);
		}
		
		// The account info link appears only for a trial plan; when hidden, it gets no click
		// listener.
		if(FeatureChecker.getInstance().hasTrialPlan()){
			accountInfoLink.setVisibility(View.VISIBLE);
	        accountInfoLink.setOnClickListener(new AccountInfoClickListener(this));
		}else {
			accountInfoLink.setVisibility(View.GONE);
		}
        
        // Tapping this link opens dialog 100 through AccountShowDialogListener.
        clearAllOscLink.setOnClickListener(new AccountShowDialogListener(this));
	}

    /**
     * Chooses one of three outcomes: the user's own notification with the normal icon; otherwise,
     * when login is needed, the default text with the fatal icon; otherwise the hint is hidden.
     */
    private void showNotification() {

        logger.trace("FragmentGalsarioAccount::showNotification");

        //	set notification text
        if (FulongUserHolder.hasNotification()) {
            String text = FulongUserHolder.getUser().getNotification().getInfo().getText();

            findViewById(R.id.notification_hint).setVisibility(View.VISIBLE);
            TextView noteTv = (TextView)findViewById(R.id.notification_msg);
            noteTv.setText(text);
            ImageView noteIcon = (ImageView)findViewById(R.id.notification_icon);
            noteIcon.setImageResource(R.drawable.user_notification_hint);
        } else if(LoginManager.isLoginNeeded()) {
            // no user notification, so display the default notification
            String text = this.getResources().getString(R.string.settings_notification_default);

            findViewById(R.id.notification_hint).setVisibility(View.VISIBLE);
            TextView noteTv = (TextView)findViewById(R.id.notification_msg);
            noteTv.setText(text);
            ImageView noteIcon = (ImageView)findViewById(R.id.notification_icon);
            noteIcon.setImageResource(R.drawable.user_notification_hint_fatal);
        } else {
            findViewById(R.id.notification_hint).setVisibility(View.GONE);
        }
    }

    /**
     * An inner class so it can reach the activity's views, which means it must run on the UI
     * thread.
     */
    class UpdateViewRunnable implements Runnable{
		private LoginStatus state;

		public UpdateViewRunnable(LoginStatus state){
			this.state=state;
		}
		@Override
		public void run() {
			// ST_LOGIN shows a disabled reconnect button and ST_LOGOUT an enabled one. The three
			// in-progress states swap the button for the spinner and still say not logged in.
			switch(state){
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
	    	case ST_DOING_LOGOUT:
	    	case ST_DOING_CANCEL:
				statusText.setText(R.string.oobe_notloggedin_hit);
	    		reconnectButton.setVisibility(View.GONE);
	    		reconnectProgress.setVisibility(View.VISIBLE);
				break;
			case ST_UNKNOWN:
				// An unknown state is handled by simulating a tap on sign-out, which runs that
				// button's AccountConfirmListener.
				signOutButton.performClick();
				break;
	        }
			
			ProductPolicy policy = PolicyProvider.getPolicy();
			// Runs after the switch, so when the policy hides multi-monitor it overrides every
			// state: the text reads logged in and neither the button nor the spinner is shown.
			if (!policy.showsMultiMonitor()) {

				logger.trace("FragmentGalsarioAccount::UpdateViewRunnable::run force hide reconnect button");

				statusText.setText(getResources().getString(R.string.oobe_loggedin_hit));
				reconnectButton.setVisibility(View.GONE);
				reconnectProgress.setVisibility(View.GONE);

			}
			// The notification area is refreshed only when the policy shows file transfer.
			if(policy.showsFileTransfer())
	        	showNotification();
		}
    }
    
}
