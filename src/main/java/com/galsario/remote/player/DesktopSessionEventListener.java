package com.galsario.remote.player;

import com.galsario.remote.session.ControlPanel;

/**
 * While the control panel is open, the mouse panel and the zoom keep clear of it (bottom margin
 * slot 2).
 */
class DesktopSessionEventListener implements ControlPanel.ControlPanelListener {
    final DesktopActivity activity;

    DesktopSessionEventListener(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void onPanelVisibilityChanged(ControlPanel cp, boolean visible) {
        activity.sessionEventHandler.setBottomMargin(2, visible ? cp.getPanelHeight() : 0);
    }
}
