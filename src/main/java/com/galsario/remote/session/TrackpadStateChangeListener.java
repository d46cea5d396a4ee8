package com.galsario.remote.session;

import com.galsario.remote.session.trackpad.MousePanel;
import com.galsario.remote.session.trackpad.TrackpadManager;

import jp.co.soliton.securedesktop.client.R;

class TrackpadStateChangeListener implements TrackpadManager.TrackpadStateListener {
    final ControlPanel panel;

    TrackpadStateChangeListener( ControlPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void onTrackpadStateChanged( boolean isTrackpadEnabled, MousePanel.Layout touchMode ) {
        ControlPanel.log.trace("ControlPanel::TrackpadStateChangeListener::onTrackpadStateChanged isEnabled:" + isTrackpadEnabled);

        // The panel is updated and minimized before controlIcons learns the new state.
        panel.updateTrackpadIcon();
        panel.minimize();
        panel.controlIcons.onTrackpadStateChanged(isTrackpadEnabled, panel.session.getLayout());

        // If the scroll button lookup or cast fails, it is only logged; the updates above are
        // already applied.
        try {
            int mouseLayout = panel.session.getMouseLayout();
            ControlPanel.ScrollButton scrollBtn = ((ControlPanel.ScrollButton) panel.getButton(R.id.controlpanel_scroll));
            scrollBtn.setBottomMargin(mouseLayout);
        } catch (Exception e) {
            ControlPanel.log.error("ControlPanel::TrackpadStateChangeListener::onTrackpadStateChanged", e);
        }
    }
}
