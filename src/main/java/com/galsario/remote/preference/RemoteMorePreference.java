/*
 * 'More' menu screen built from a preference XML chosen by enterprise mode; tapping any entry
 * opens MoreDetail with that entry's key in the extra "data". Its lifecycle follows the settings
 * screen: a session observer is attached in onStart and removed in onStop, resume may redirect to
 * login or stop the session, and leaving restarts the session in Ste mode.
 */
package com.galsario.remote.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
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

public class RemoteMorePreference extends PreferenceActivity
{
    private Observer observer;

    public RemoteMorePreference()
    {
        // A single observer instance, so the deleteObserver call in onStop removes exactly what
        // onStart added.
        this.observer = new RemoteMoreStateObserver(this);
    }

    private void setupTitleBar()
    {
        TextView titleBarText = (TextView) findViewById(R.id.title_bar_text);
        titleBarText.setText(R.string.menu_more);

        LinearLayout titleBarHome = (LinearLayout) findViewById(R.id.title_bar_home);
        titleBarHome.setOnClickListener(new RemoteMoreCloseListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Requested before content is set; setFeatureInt below must come after setContentView, and
        // the title bar setup after both.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        // Chosen by AppConfig.isEnterprise, not by the Ste flag that the lifecycle methods check.
        if (AppConfig.isEnterprise())
            addPreferencesFromResource(R.xml.preference_more_ste);
        else
            addPreferencesFromResource(R.xml.preference_more);

        setContentView(R.layout.settings_customize_list);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_settings);
        setupTitleBar();
        DisplayUtils.applyDisplaySettings(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // Every tapped preference opens MoreDetail; MoreDetail gets only the key to tell entries
        // apart, and a preference without a key passes null.
        Intent moreDetail = new Intent(this, MoreDetail.class);
        Bundle b = new Bundle();
        String data = preference.getKey();
        b.putString("data", data);
        moreDetail.putExtras(b);
        moreDetail.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(moreDetail);
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Offline enterprise builds go to login; otherwise, in Ste mode, any existing session is
        // stopped while this screen is shown.
        if (!NetworkUtils.isNetworkConnected(this) && AppConfig.isEnterprise())
            AppConfig.launchLogin(this, false, false);
        else if (ProductPolicy.PolicyProvider.isSte())
        {
            RemoteApp remoteApp=(RemoteApp)getApplicationContext();
            if (remoteApp.getSession() != null)
                remoteApp.getSession().stop();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // No observer is added when there is no session; onStop then skips removal as well.
        IdleDetector observalbe=((RemoteApp)getApplicationContext()).getSession();
        if (observalbe != null)
            observalbe.addObserver(observer);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Observable observalbe=((RemoteApp)getApplicationContext()).getSession();
        if (observalbe != null)
            observalbe.deleteObserver(observer);

    }


    @Override
    protected void onUserLeaveHint()
    {
        // getSession is fetched twice, once for the null check and once for the restart.
        if (ProductPolicy.PolicyProvider.isSte() && ((RemoteApp)getApplicationContext()).getSession() != null)
            ((RemoteApp)getApplicationContext()).getSession().restart();
    }

    @Override
    protected boolean isValidFragment(String fragmentName)
    {
        // Refusing every fragment name means this activity hosts no fragments supplied through its
        // intent.
        return false;
    }
}
