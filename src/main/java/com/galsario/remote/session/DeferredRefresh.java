/*
 * Runnable that, when run, tells the panel's listener that the panel is now visible.
 */
package com.galsario.remote.session;

class DeferredRefresh implements Runnable {
    final ControlPanel panel;

    DeferredRefresh( ControlPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.listener.onPanelVisibilityChanged( panel, true );
    }
}
