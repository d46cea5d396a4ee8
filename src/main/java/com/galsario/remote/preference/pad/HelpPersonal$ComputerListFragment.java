/*
 * Help page for the computer list. It inflates the layout chosen by the product policy and fills
 * the offline-stream text with a fixed interval of 30. The action-bar title is set only on
 * handsets.
 */
package com.galsario.remote.preference.pad;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsario.remote.policy.ProductPolicy.PolicyProvider;
import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

public class HelpPersonal$ComputerListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(PolicyProvider.getPolicy().getStreamerLayoutRes(), container, false);

        DisplayUtils.applyLayout(layout, getActivity());

        TextView text;
        String descriptionString;
        Context context = getActivity().getApplicationContext();


        // Passed as the only format argument to help_streamer_list_2_offline, so the number 30
        // appears wherever that string places it.
        int offline_interval = 30;

        text = (TextView) layout.findViewById(R.id.offline_stream_txt);
        descriptionString = String.format(context.getString(R.string.help_streamer_list_2_offline),
                offline_interval);
        // The policy-chosen layout may lack this view, so the text is set only when it is found.
        if (text != null)
            text.setText(descriptionString);

        if (!DisplayUtils.isTablet())
            getActivity().getActionBar().setTitle(R.string.settings_header_help_computer_list);

        return layout;
    }

}
