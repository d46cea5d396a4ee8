/*
 * Runnable whose only job is to ask the list for a new layout when it runs.
 */
package com.galsario.remote.xpad.bar;

class LayoutRequestRunnable implements Runnable {
    final HorizontalListView listView;

    LayoutRequestRunnable(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.requestLayout();
    }
}
