/*
 * Deletes a server row. It passes code 9 and the UID of the item's best server to CloudAccess,
 * removes the item from the adapter's list, then redraws the list.
 */
package com.galsario.remote.serverlist;

import android.view.View;

import com.galsario.remote.api.CloudAccess;

class DeleteClickListener implements View.OnClickListener {

	private final ServerListAdapter.ServerItemView itemView;

	DeleteClickListener(ServerListAdapter.ServerItemView view) {
		this.itemView = view;
	}

	@Override
	public void onClick(View v) {
		ServerListAdapter.LOG.debug("ServerListItemView::onClick DELETE");
		final String uuid = itemView.item.getBestServer().getUid();

		CloudAccess.getInstance(itemView.getContext()).execute(9, uuid).execute();
		// ServerListAdapter. ServerItemViewが使用しているデータも除去
		synchronized (itemView.owner.items) {
			itemView.owner.items.remove(itemView.item);
		}
		// 画面の再表示を行う.
		itemView.owner.notifyDataSetChanged();
	}

}
