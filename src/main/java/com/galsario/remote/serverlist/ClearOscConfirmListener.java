/*
 * Runs when the clear dialog is confirmed: turns off the row item's V3 flag, clears its stored V3
 * credentials, then makes the owning adapter redraw its rows.
 */
package com.galsario.remote.serverlist;

import android.content.DialogInterface;

class ClearOscConfirmListener implements DialogInterface.OnClickListener {

	final ClearOscClickListener parent;

	ClearOscConfirmListener(ClearOscClickListener parent){
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.itemView.item.setV3Enabled(false);
		parent.itemView.item.clearV3Credentials(parent.itemView.getContext());
		parent.itemView.owner.notifyDataSetChanged();
	}
}
