/*
 * Handles the delete control of an IP list row by asking for confirmation in a dialog. OK goes to
 * DeleteClickListener and Cancel to DismissClickListener, and both receive this listener so they
 * can reach the row.
 */
package com.galsario.remote.preference;

import android.app.AlertDialog;
import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class IpListItemDeleteListener implements View.OnClickListener {
    /**
     * The row this listener belongs to; the dialog is built with the row's context.
     */
    final IpListAdapter.IpItemView itemView;

    IpListItemDeleteListener(IpListAdapter.IpItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        IpListAdapter.logger.trace("IpListItemView::OnClickListener::onClick DELETE");
        new AlertDialog.Builder(itemView.getContext())
                .setTitle(R.string.settings_header_specify_ip_delete_ip)
                .setPositiveButton(R.string.ok_button, new DeleteClickListener(this))
                .setNegativeButton(R.string.cancel_button, new DismissClickListener(this))
                .create().show();
    }
}
