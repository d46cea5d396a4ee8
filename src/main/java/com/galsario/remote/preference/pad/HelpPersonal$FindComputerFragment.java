/*
 * Help page for finding a computer. It inflates the policy's discovery layout and, if the layout
 * has the third-step view, fills it with help_discovery_3_context formatted with the policy's
 * application name.
 */
package com.galsario.remote.preference.pad;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsario.remote.policy.ProductPolicy.PolicyProvider;
import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

public class HelpPersonal$FindComputerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(PolicyProvider.getPolicy().getDiscoveryLayoutRes(), container, false);
        TextView discovery3 = (TextView) layout.findViewById(R.id.help_discovery3_content);

        // The application name comes from a string resource whose id the policy supplies, so the
        // text follows the active product.
        String disc3String = String.format(getResources().getString(R.string.help_discovery_3_context), getResources().getString(PolicyProvider.getPolicy().getAppNameRes()));

        // Null-checked because the policy-chosen layout may omit this view.
        if (discovery3 != null) {
            discovery3.setText(disc3String);
        }

        DisplayUtils.applyLayout(layout, getActivity());

        if (!DisplayUtils.isTablet())
            getActivity().getActionBar().setTitle(R.string.settings_header_help_find_computer);

        return layout;
    }
}
