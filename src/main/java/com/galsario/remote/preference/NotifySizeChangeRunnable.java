/*
 * Redraws the adapter's list, then, if a size listener is set, logs and reports the current item
 * count. Because the adapter is notified first, the count is read after the data change has been
 * announced.
 */
package com.galsario.remote.preference;

class NotifySizeChangeRunnable implements Runnable {
    final IpListAdapter adapter;

    NotifySizeChangeRunnable(IpListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();

        if (adapter.sizeChangeListener != null) {
            IpListAdapter.logger.trace("IpListAdapter::onSizeChange count:" + adapter.getCount());
            adapter.sizeChangeListener.onSizeChanged(adapter.getCount());
        }
    }
}
