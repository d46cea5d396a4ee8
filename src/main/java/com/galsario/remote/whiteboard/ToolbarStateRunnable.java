/*
 * Posted by WhiteboardRoot.setToolbarState; on the handler's thread it shows or hides page
 * navigation on the whiteboard view.
 */
package com.galsario.remote.whiteboard;

class ToolbarStateRunnable implements Runnable {
    final WhiteboardRoot root;
    final Boolean state;

    ToolbarStateRunnable(WhiteboardRoot root, Boolean state) {
        this.root = root;
        this.state = state;
    }

    @Override
    public void run() {
        root.whiteboardView.setPageNavigationVisible(state);
    }
}
