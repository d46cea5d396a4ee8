package com.galsario.remote.player;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Full-size layer above the remote picture for the control panel, its icons and the scroll
 * wheel. Touches that hit none of its children pass through to the views beneath.
 */
class DesktopLayoutWidgets extends RelativeLayout {

    DesktopLayoutWidgets(Context context) {
        super(context);
    }

    public RelativeLayout.LayoutParams getDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    void saveInstanceState(Bundle outState) {
        outState.putInt("mWidgetsVisibility", getVisibility());
    }

    void restoreInstanceState(Bundle savedInstanceState) {
        setVisibility(savedInstanceState.getInt("mWidgetsVisibility", VISIBLE));
    }
}
