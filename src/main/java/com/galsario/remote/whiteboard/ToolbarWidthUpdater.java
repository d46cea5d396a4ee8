/*
 * Reads the root view's width when run and passes it to the navigator to place the toolbar.
 */
package com.galsario.remote.whiteboard;

class ToolbarWidthUpdater implements Runnable {
    final WhiteboardContext owner;

    ToolbarWidthUpdater(WhiteboardContext owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.navigator.applyToolbarPosition(owner.rootView.getWidth());
    }

}
