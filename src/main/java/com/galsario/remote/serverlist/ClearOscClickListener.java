/*
 * Handles a tap on a server row's clear control by opening a cancelable confirmation dialog. Only
 * the OK button does anything: it runs a ClearOscConfirmListener, which is given this listener so
 * it can reach the same row.
 */
package com.galsario.remote.serverlist;

import android.app.AlertDialog;
import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class ClearOscClickListener implements View.OnClickListener {

	final ServerListAdapter.ServerItemView itemView;

	ClearOscClickListener(ServerListAdapter.ServerItemView view) {
		this.itemView = view;
	}

	@Override
	public void onClick(View v) {
		ServerListAdapter.LOG.debug("ServerListItemView::onClick ClearOsc");
		// The dialog is built from the row view's own context, so it appears over the screen that
		// shows the list.
		AlertDialog alertDialog = new AlertDialog.Builder(itemView.getContext())
				.setTitle(R.string.clear_osc_dialog_title)
				.setMessage(R.string.clear_osc_dialog_msg)
				.setCancelable(true)
				.setPositiveButton(R.string.ok_button, new ClearOscConfirmListener(this))
				.setNegativeButton(R.string.cancel_button, null)
				.create();
		alertDialog.show();
	}
}
