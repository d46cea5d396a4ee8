/*
 * Starts a Wake-on-LAN task for the row's item when its Wake-on-LAN control is tapped.
 */
package com.galsario.remote.serverlist;

import android.view.View;
import android.widget.ProgressBar;

import jp.co.soliton.securedesktop.client.R;

class WakeOnLanClickListener implements View.OnClickListener {
	final ServerListAdapter.ServerItemView owner;
	WakeOnLanClickListener( ServerListAdapter.ServerItemView sv ) {
		owner = sv;
	}
	@Override
    public void onClick(View v) {
    	ServerListAdapter.LOG.debug("ServerListItemView::onClick WOL");
        // The progress bar is looked up inside the tapped view, and owner.new ties the task to
        // this row; each tap runs a new task.
        ServerListAdapter.ServerItemView.WakeOnLanTask wolTask = owner.new WakeOnLanTask((ProgressBar) v
                .findViewById(R.id.server_list_item_wake_progress));
        wolTask.execute();
    }
};
