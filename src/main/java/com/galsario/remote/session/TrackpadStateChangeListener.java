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
    public void onStateChanged( boolean isTrackpadEnabled, MousePanel.MousePanelLayout touchMode ) {
        ControlPanel.log.trace("ControlPanel::TrackpadStateChangeListener::onTrackpadStateChanged isEnabled:" + isTrackpadEnabled);

        // The panel is updated and minimized before controlIcons learns the new state.
        panel.updateTrackpadIcon();
        panel.minimize();
        // The icons move up by the height the mouse panel takes at the bottom.
        panel.controlIcons.changeMode(isTrackpadEnabled, panel.session.getPanelX());

        // If the scroll button lookup or cast fails, it is only logged; the updates above are
        // already applied.
        try {
            // The wheel keeps clear of mouse buttons on the right edge.
            ControlPanel.ScrollButton scrollBtn = ((ControlPanel.ScrollButton) panel.getButton(R.id.controlpanel_scroll));
            scrollBtn.setMarginRight(panel.session.getPanelY());
        } catch (Exception e) {
            ControlPanel.log.error("ControlPanel::TrackpadStateChangeListener::onTrackpadStateChanged", e);
        }
    }
}
