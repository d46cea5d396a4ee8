/*
 * Relays adapter change notices to the horizontal list. A change flags the data as changed and
 * asks for a redraw and layout. An invalidation first resets the list.
 */
package com.galsario.remote.xpad.bar;

import android.database.DataSetObserver;
import android.view.View;

class AdapterDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    AdapterDataObserver(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void onChanged() {
        HorizontalListView.log.trace("HorizontalListView::DataSetObserver::onChanged count:" + listView.adapter.getCount());
        listView.dataChanged = true;
        // While the list has no children, the view for position 0 is built and added at index 0,
        // and the adapter is handed whatever the recycled-view pool yields for reuse.
        if (listView.getChildCount() == 0) {
            View child = listView.adapter.getView(0, (View) listView.recycledViews.poll(), listView);
            listView.addAndMeasureChild(child, 0);
        }
        listView.invalidate();
        listView.requestLayout();
    }

    @Override
    public void onInvalidated() {
        HorizontalListView.log.trace("HorizontalListView::DataSetObserver::onInvalidated");
        listView.reset();
        listView.invalidate();
        listView.requestLayout();
    }
}
