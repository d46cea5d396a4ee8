/*
 * Gesture help page. It inflates a container layout and adds a gesture table into it, using the
 * tablet or the handset variant depending on the device type.
 */
package com.galsario.remote.preference.pad;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

public class HelpPersonal$GestureFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_help_gesture, container, false);
        ViewGroup table = (ViewGroup) layout.findViewById(R.id.fragment_gesture);

        // Inflated with the container for layout parameters but not attached (false), because it
        // is added to the table on the next step instead.
        View gestureLayout =
                inflater.inflate(DisplayUtils.isTablet() ? R.layout.gesture_table_tablet_invert_portrait : R.layout.gesture_table_handset_invert, container, false);

        table.addView(gestureLayout);

        DisplayUtils.applyLayout(layout, getActivity());

        if (!DisplayUtils.isTablet())
            getActivity().getActionBar().setTitle(R.string.settings_header_help_gesture);

        return layout;
    }
}
