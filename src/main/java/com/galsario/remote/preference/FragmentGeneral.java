/*
 * Builds a preference screen in code with SettingsPreferenceFactory, shows it in this activity and
 * adds a custom title bar whose home area is handled by GeneralCloseListener.
 */
package com.galsario.remote.preference;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

public class FragmentGeneral extends PreferenceActivity {
    private SettingsPreferenceFactory screenBuilder;

    private void setupTitleBar() {
        LinearLayout homeBar = (LinearLayout) findViewById(R.id.title_bar_home);
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        title.setText(R.string.settings_header_general_preferences);
        homeBar.setOnClickListener(new GeneralCloseListener(this));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The custom-title feature is requested before super.onCreate, which sets up
        // PreferenceActivity's content view; window features must be requested before any content
        // is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        screenBuilder = new SettingsPreferenceFactory();
        PreferenceScreen screen = screenBuilder.createPreferenceScreen(this,
                getPreferenceManager());
        setPreferenceScreen(screen);
        DisplayUtils.applyDisplaySettings(this);

        // The title layout can only be applied once the feature has been requested and the content
        // set.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_settings);
        setupTitleBar();
    }
}
