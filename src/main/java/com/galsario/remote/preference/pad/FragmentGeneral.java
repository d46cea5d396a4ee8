/*
 * Shows the general settings as a PreferenceFragment whose screen is built in code by
 * SettingsPreferenceFactory during onCreate. The view differs by device: tablets keep the
 * framework's default list view, while other devices inflate settings_customize_list, and both go
 * through DisplayUtils.applyLayout. The action bar title is set only on non-tablet devices.
 */
package com.galsario.remote.preference.pad;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.preference.SettingsPreferenceFactory;
import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

public class FragmentGeneral extends PreferenceFragment
{
    private SettingsPreferenceFactory preferenceFactory;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (!DisplayUtils.isTablet()) {
            getActivity().getActionBar().setTitle(R.string.settings_header_general_preferences);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferenceFactory = new SettingsPreferenceFactory();
        setPreferenceScreen(preferenceFactory.createPreferenceScreen(getActivity(),
                getPreferenceManager()));

    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        View root;
        if (DisplayUtils.isTablet()) {
            root = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // Because the custom layout replaces the default one, it must still contain a ListView
            // with the standard android list id for PreferenceFragment to bind to.
            root = (View)inflater.inflate(R.layout.settings_customize_list, container, false);
        }

        DisplayUtils.applyLayout(root, getActivity());

        return root;
    }
}
