/*
 * Top-level settings screen: it picks its header XML by product policy, draws a custom title bar,
 * and opens the account, general, advanced or experimental screen when one of those entries is
 * tapped. The account screen is started for a result under request code 109, and its result codes
 * 5 and 1 decide whether this screen closes and what it reports back. Between onStart and onStop
 * it observes the app session. On resume it may send the user to login or stop the session, and on
 * leaving it restarts the session in Ste mode.
 */
package com.galsario.remote.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.session.input.IdleDetector;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.utils.NetworkUtils;

import java.util.Observable;
import java.util.Observer;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceSettings extends PreferenceActivity {
    static final Logger log = LoggerFactory.getLogger("ST-View");

    /**
     * Set from the launch intent; when true, onCreate opens the account screen at once.
     */
    private boolean showNotification = false;

    private Observer accountObserver;

    public PreferenceSettings() {
        // Created once here so that onStart and onStop add and remove the same observer instance.
        accountObserver = new PreferenceSettingsStateObserver(this);
    }

    private void setupTitleBar() {
        LinearLayout titleBarHome = (LinearLayout) findViewById(R.id.title_bar_home);
        TextView titleBarText = (TextView) findViewById(R.id.title_bar_text);
        titleBarText.setText(R.string.menu_settings);
        titleBarHome.setOnClickListener(new PreferenceSettingsCloseListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 109: request code of the account screen
        if (requestCode == 109) {
            // Result 5 only closes this screen; result 1 also hands result code 1 to this screen's
            // caller; other codes leave it open.
            if (resultCode == 5)
                finish();
            else if (resultCode == 1) {
                setResult(1);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom-title feature must be requested before any content is set, and setFeatureInt
        // works only after setContentView, which fixes the order of these steps.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        // Ste always uses its own headers; otherwise showsAddDevice decides whether the specify-IP
        // entry is included.
        if (ProductPolicy.PolicyProvider.isSte()) {
            addPreferencesFromResource(R.xml.preference_headers_settings_legacy_hide_specifyip_ste);
        } else {
            if (ProductPolicy.PolicyProvider.getPolicy().showsAddDevice())
                addPreferencesFromResource(R.xml.preference_headers_settings_legacy);
            else
                addPreferencesFromResource(R.xml.preference_headers_settings_legacy_hide_specifyip);
        }
        setContentView(R.layout.settings_customize_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.main_custom_title_settings);
        // Must follow setFeatureInt, since the title bar views it looks up belong to the custom
        // title layout.
        setupTitleBar();

        DisplayUtils.applyDisplaySettings(this);

        // The flag is read only when the intent has no data URI; missing extras throw inside the
        // try and leave showNotification false.
        if (TextUtils.isEmpty(getIntent().getDataString())) {
            try {
                showNotification = getIntent().getExtras().getBoolean("showNotification");
                // Removed after reading, so later reads of this intent no longer see the flag.
                getIntent().removeExtra("showNotification");
            } catch (Exception e) {
            }
        }
        if (showNotification) {
            Intent intent = new Intent(this, FragmentGalsarioAccount.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, 109);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        Intent intent = null;
        // Only the account screen is started for a result, so only it reaches onActivityResult
        // with 109; the other keys go through the shared startActivity below.
        if ("galsario_account".equals(preference.getKey())) {
            Intent accountIntent = new Intent(this, FragmentGalsarioAccount.class);
            accountIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(accountIntent, 109);
        } else if ("general_preferences".equals(preference.getKey())) {
            intent = new Intent(this, FragmentGeneral.class);
        } else if ("advanced_preferences".equals(preference.getKey())) {
            intent = new Intent(this, FragmentSpecifyIP.class);
        } else if ("experimental_preferences".equals(preference.getKey())) {
            intent = new Intent(this, FragmentExperimental.class);
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }

        // The superclass handler still runs after any screen is launched.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two branches exclude each other: an enterprise build that is offline goes to login
        // and does not stop the session here.
        if (!NetworkUtils.isNetworkConnected(this) && AppConfig.isEnterprise())
            AppConfig.launchLogin(this, false, false);
        else if (ProductPolicy.PolicyProvider.isSte()) {
            RemoteApp remoteApp = (RemoteApp) getApplicationContext();
            if (remoteApp.getSession() != null)
                remoteApp.getSession().stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getSession can be null, in which case no observer is added, and onStop then has nothing
        // to remove.
        IdleDetector observalbe = ((RemoteApp) getApplicationContext()).getSession();
        if (observalbe != null)
            observalbe.addObserver(accountObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        Observable observalbe = ((RemoteApp) getApplicationContext()).getSession();
        if (observalbe != null)
            observalbe.deleteObserver(accountObserver);
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the screen restarts the session only in Ste mode and only when one exists.
        IdleDetector session = ((RemoteApp) getApplicationContext()).getSession();
        if (ProductPolicy.PolicyProvider.isSte() && session != null)
            session.restart();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Returning false makes this activity refuse every fragment class named in its intent.
        return false;
    }
}
