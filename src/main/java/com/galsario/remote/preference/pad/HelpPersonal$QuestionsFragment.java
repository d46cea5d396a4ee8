/*
 * Questions help page. It fills two link texts with the shared "visit" string, a space and a URL
 * from the product policy.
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

public class HelpPersonal$QuestionsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_help_qs, container, false);

        DisplayUtils.applyLayout(layout, getActivity());

        // The ticket link shows getTicketUrl and the forums link shows getSupportUrl.
        String supportUrl = PolicyProvider.getPolicy().getTicketUrl();
        String communityUrl = PolicyProvider.getPolicy().getSupportUrl();
        // Neither view is null-checked, so fragment_help_qs must contain both ticket_link and
        // forums_link.
        TextView supportLink = (TextView) layout.findViewById(R.id.ticket_link);
        supportLink.setText(getResources().getString(R.string.help_qs_visit) + " " + supportUrl);

        TextView communityLink = (TextView) layout.findViewById(R.id.forums_link);
        communityLink.setText(getResources().getString(R.string.help_qs_visit) + " " + communityUrl);

        if (!DisplayUtils.isTablet())
            getActivity().getActionBar().setTitle(R.string.settings_header_help_questions);

        return layout;
    }
}
