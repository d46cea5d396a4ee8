/*
 * Shows one of several static help or information pages in a settings-style window, chosen by a
 * key from the launching intent. onCreate reads the key from the intent data string, falling back
 * to the "data" extra. It then picks a layout, fills that layout's dynamic text from resources,
 * AppConfig or the active ProductPolicy, and finally installs and labels the custom title.
 */
package com.galsario.remote.preference;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.policy.ProductPolicy.PolicyProvider;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoreDetail extends Activity{
	private static final Logger logger=LoggerFactory.getLogger("ST-View");
	
	/**
	 * Static, so it is shared across instances; it is refreshed in each onCreate and read by the
	 * about page.
	 */
	private static PackageInfo packageInfo;		
	
	/**
	 * Both title views are null-checked because they come from the custom title layout; the home
	 * link finishes the activity.
	 */
	private void setTitleBar(int res){
		
		LinearLayout homeLink;
		TextView titleText;

		homeLink=(LinearLayout)findViewById(R.id.title_bar_home);
		titleText=(TextView)findViewById(R.id.title_bar_text);

		if (titleText != null) {
			titleText.setText(res);
		}

		if (homeLink != null) {
			homeLink.setOnClickListener(new MoreDetailCloseListener(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The about header stays the title for the "about" key and for any key that matches no
		// branch.
		int title=R.string.settings_header_about;

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		String data = getIntent().getDataString();
		if(TextUtils.isEmpty(data))
		{
			// Any exception here, such as getExtras returning null, is ignored, and data keeps its
			// previous value.
			try {
				data = getIntent().getExtras().getString("data");
			} catch (Exception e) {
			}
		}

		try {
			packageInfo=getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("MoreDetailActivity::onCreate e:"+e.toString());

		}

		//	show fragments according to intent
		if ("acknowledge".equals(data)) {
			title = R.string.settings_header_acknowledge;
			setContentView(R.layout.fragment_settings_acknowledgement);
			String acknowledge = AppConfig.getAcknowledgementsPath();
			final WebView ack = (WebView)findViewById(R.id.acknowledgement);
			ack.getSettings().setDefaultFontSize(12);
			ack.loadUrl(acknowledge);
		} else if ("about".equals(data)) {
			setContentView(R.layout.fragment_settings_about);
			String versionFormat = this.getResources().getString(R.string.version_info);
			// The version string is filled with versionName and then versionCode converted to
			// text.
			String versionInfo = String.format(versionFormat, packageInfo.versionName, Integer.toString(packageInfo.versionCode) );
			TextView vi = (TextView)findViewById(R.id.version_info);
			vi.setText(versionInfo);			
		} else if ("help1".equals(data)) {
			title = R.string.settings_header_help_find_computer;
			setContentView(PolicyProvider.getPolicy().getDiscoveryLayoutRes());
			// The app name comes from the policy's resource and is inserted into the third
			// discovery help line.
			String helpDiscovery3Text = String.format(this.getResources().getString(R.string.help_discovery_3_context), this.getResources().getString(PolicyProvider.getPolicy().getAppNameRes()) );
			TextView vi = (TextView)findViewById(R.id.help_discovery3_content);
			vi.setText(helpDiscovery3Text);
		} else if ("help2".equals(data)) {
			title = R.string.settings_header_help_computer_list;
			setContentView(PolicyProvider.getPolicy().getStreamerLayoutRes());
			//	set number of offline streamers
			String streamHintStr = this.getApplicationContext().getString(R.string.help_streamer_list_2_offline);
			String hintText = String.format(streamHintStr, 30);
			TextView streamHintTv = (TextView)findViewById(R.id.offline_stream_txt);
			streamHintTv.setText(hintText);			
		} else if ("help3".equals(data)) {
			title = R.string.settings_header_help_questions;
			setContentView(R.layout.fragment_help_qs);
			//	set linkage
		    String ticketLink = PolicyProvider.getPolicy().getTicketUrl();
		    String forumLink = PolicyProvider.getPolicy().getSupportUrl();
			TextView tl=(TextView)findViewById(R.id.ticket_link);	
			tl.setText(this.getResources().getString(R.string.help_qs_visit) + " " + ticketLink);
			TextView fl=(TextView)findViewById(R.id.forums_link);  
			fl.setText(this.getResources().getString(R.string.help_qs_visit) + " " + forumLink);
		} else if ("help4".equals(data)) {
			title = R.string.settings_header_help_gesture;
			setContentView(R.layout.fragment_help_gesture);
			ViewGroup contentView=(ViewGroup)findViewById(R.id.fragment_gesture);
			int layoutRes=R.layout.gesture_table_handset_invert;
			// Tablets get the tablet gesture table; every other device gets the handset one,
			// inflated into the fragment's container.
			if (DisplayUtils.isTablet(getApplicationContext())) {
				layoutRes=R.layout.gesture_table_tablet_invert_portrait;
			}
			contentView.addView(LayoutInflater.from(this).inflate(layoutRes, null));
			
		}

		// Must come after setContentView; setTitleBar then finds the title views inside this
		// layout.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_settings);
		setTitleBar(title);

		DisplayUtils.applyDisplaySettings(this);
	}

}
