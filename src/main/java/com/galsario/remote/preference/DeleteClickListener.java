/*
 * On click, removes the dialog's device from the adapter's list and redraws the list. It then
 * deletes the stored entry for that device's host and port.
 */
package com.galsario.remote.preference;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final IpListItemDeleteListener dialog;

    DeleteClickListener(IpListItemDeleteListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        IpListAdapter.IpItemView itemView = dialog.itemView;
        IpListAdapter adapter = itemView.getAdapter();
        adapter.items.remove(itemView.device);
        adapter.updateListView();

        adapter.dbHelper.removeAddedIp(itemView.device.getHost(), itemView.device.getPort());
    }
}
