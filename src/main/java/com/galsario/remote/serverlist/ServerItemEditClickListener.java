/*
 * Handles a tap on a row's edit button. It flips the row item's flag, collapses every other row,
 * and reports the row position to the adapter's edit listener.
 */
package com.galsario.remote.serverlist;

import android.view.View;

class ServerItemEditClickListener implements View.OnClickListener {
	final ServerListAdapter.ServerItemView owner;

	ServerItemEditClickListener(ServerListAdapter.ServerItemView sv) {
		owner = sv;
	}

	@Override
    public void onClick(View v) {
    	ServerListAdapter.LOG.trace("ServerListItemView::onClick EDIT");
        owner.item.setEnabled( !owner.item.isFlagged() );
        owner.owner.collapseOthers(owner.item);
        // The listener is told only when the item reports flagged after the setEnabled call, which
        // is when bind shows its edit layout.
        if( owner.item.isFlagged() ) {
        	if( owner.owner.positionListener != null ) {
        		owner.owner.positionListener.onItemEdit( owner.position );
        	}
        }
    }
};
