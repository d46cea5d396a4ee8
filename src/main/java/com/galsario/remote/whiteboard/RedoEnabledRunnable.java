/*
 * Posted to the UI handler by WhiteboardRoot.setRedoEnabled to enable or disable the redo button.
 * The button is looked up by id when the runnable runs and is skipped if the root view does not
 * contain it.
 */
package com.galsario.remote.whiteboard;

import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class RedoEnabledRunnable implements Runnable {
    final WhiteboardRoot root;
    final boolean enabled;

    RedoEnabledRunnable(WhiteboardRoot root, boolean enabled) {
        this.root = root;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        View buttonView = root.rootView.findViewById(R.id.wb_toolbar_redo);
        if (buttonView != null)
            buttonView.setEnabled(enabled);
    }
}
