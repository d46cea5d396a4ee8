/*
 * PreferenceActivity for the More menu. Its header list depends on the enterprise flag, and it
 * styles the action bar and records the pane mode in DisplayUtils. While it is started, an
 * observer watches the application's idle-detection session if one exists. On resume it either
 * sends an offline enterprise user to the login flow or, under Ste, stops the idle session, which
 * is restarted when the user leaves. The nested fragments show the version info and the
 * acknowledgements page.
 */
package com.galsario.remote.preference.pad;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.policy.ProductPolicy.PolicyProvider;
import com.galsario.remote.session.input.IdleDetector;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.utils.NetworkUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.co.soliton.securedesktop.client.R;

public class PreferenceMore extends PreferenceActivity 
{
	@Override
	public void onBuildHeaders(List<Header> target) 
	{
		// Chosen by AppConfig.isEnterprise, not by the Ste policy that PreferenceSettings uses.
		if (AppConfig.isEnterprise())
			loadHeadersFromResource(R.xml.preference_headers_more_ste, target);
		else
			loadHeadersFromResource(R.xml.preference_headers_more, target);

		DisplayUtils.applyHeaderLayout(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final ActionBar actionBar = getActionBar();

		// setHomeButtonEnabled is called only on API 14 (Ice Cream Sandwich) and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			actionBar.setHomeButtonEnabled(true);

		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.setTitle(R.string.menu_more);

		DisplayUtils.setupActionBar(this, actionBar);
		DisplayUtils.styleActionBar(this, actionBar);
		// Pushes this activity's pane mode into DisplayUtils for the code that reads it.
		DisplayUtils.setMultiPane(isMultiPane());

	}

	@Override
	protected boolean isValidFragment(String fragmentName) 
	{
		// Every fragment name is accepted, so any fragment class a header names can be shown.
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int itemId = item.getItemId();
		// The home item closes the activity instead of navigating up. Other items return false so
		// default handling continues.
		if (itemId == android.R.id.home) 
		{
			finish();
			return true;
		}

		return false;
	}
	
    @Override
    public void onResume() 
    {
    	super.onResume();
    	// Being offline under enterprise takes precedence and leaves the idle session untouched.
    	// Otherwise, under Ste, the idle session is stopped while this screen is in front.
    	if(!NetworkUtils.isNetworkConnected(this) && AppConfig.isEnterprise()) 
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
		// Attached only if a session exists at start. onStop removes the same observer instance.
		if (session != null) 
			session.addObserver(statusObserver);
		
	}

	@Override
	public void onStop() {
		super.onStop();

		RemoteApp app = (RemoteApp) getApplicationContext();
		Observable session = app.getSession();
		if (session != null) 
			session.deleteObserver(statusObserver);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		// Under Ste, idle detection is restarted when the user leaves this screen, undoing the
		// stop done in onResume.
		if (PolicyProvider.isSte() && ((RemoteApp)this.getApplicationContext()).getSession() != null) 
        {
        	((RemoteApp)this.getApplicationContext()).getSession().restart();
        }
	}
	
	/**
	 * Initialized once per activity, so the addObserver and deleteObserver calls refer to the same
	 * object.
	 */
	private Observer statusObserver = new PreferenceMoreSessionObserver(this);

	// ----------------------------------------------------------------
	// Fragment section
	// ----------------------------------------------------------------
	/**
	 * This fragment shows about on the device.
	 */
	public static class AboutFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View layout = inflater.inflate(R.layout.fragment_settings_about,
					container, false);

			DisplayUtils.applyLayout(layout, getActivity());

			// Fallbacks shown if the package lookup fails: the NameNotFoundException is swallowed
			// and "?.?.?.?" and 0 are used.
			String versionName = "?.?.?.?";
			int versionCode = 0;

			try {
				PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(
						getActivity().getPackageName(), 0);
				versionName = pinfo.versionName;
				versionCode = pinfo.versionCode;
			} catch (PackageManager.NameNotFoundException nnfe) {
			}

			// version_info takes the version name and then the version code as a string.
			String versionInfo = String.format(getResources().getString(
                            R.string.version_info), versionName,
                            Integer.toString(versionCode));

			TextView versionText = (TextView) layout.findViewById(R.id.version_info);
			versionText.setText(versionInfo);
			
			if (!DisplayUtils.isTablet())
				getActivity().getActionBar().setTitle(R.string.settings_header_about);

			return layout;
		}

	}

	public static class AcknowledgementFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {

			String acknowledgementUrl = AppConfig.getAcknowledgementsPath();

			View layout = inflater.inflate(
					R.layout.fragment_settings_acknowledgement, container,
					false);
			// Forces software rendering for the whole layout, including the WebView.
			layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			DisplayUtils.applyLayout(layout, getActivity());

			WebView acknowledgementView = (WebView) layout
					.findViewById(R.id.acknowledgement);
			WebSettings settings = acknowledgementView.getSettings();

			settings.setDefaultFontSize(12);
			// A fully transparent colour, so the layout's own background shows behind the page.
			acknowledgementView.setBackgroundColor(0x00000000);
			acknowledgementView.loadUrl(acknowledgementUrl);

			if (!DisplayUtils.isTablet())
				getActivity().getActionBar().setTitle(R.string.settings_header_acknowledge);

			return layout;
		}
	}

}
