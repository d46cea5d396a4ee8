/*
 * Shows or hides the left and right scroll indicators in the profile list bar from the list's
 * state bits. Both indicators are looked up once, so profileListBar must already contain them when
 * this listener is built.
 */
package com.galsario.remote.xpad.bar;

import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class ScrollIndicatorListener implements HorizontalListView.OnAuxiliaryStateChangeListener {
    final ProfileBar profileBar;
    private View leftIndicator;
    private View rightIndicator;

    ScrollIndicatorListener(ProfileBar profileBar) {
        this.profileBar = profileBar;
        leftIndicator = profileBar.profileListBar.findViewById(R.id.scroll_left_indicator);
        rightIndicator = profileBar.profileListBar.findViewById(R.id.scroll_right_indicator);
    }

    @Override
    public void onAuxiliaryStateChanged(int state) {
        // bit 1: can scroll left, bit 2: can scroll right
        leftIndicator.setVisibility(((state & 1) > 0) ? View.VISIBLE : View.INVISIBLE);
        // For example, state 3 shows both indicators, while state 0 makes both INVISIBLE and keeps
        // their space.
        rightIndicator.setVisibility(((state & 2) > 0) ? View.VISIBLE : View.INVISIBLE);
    }
}
