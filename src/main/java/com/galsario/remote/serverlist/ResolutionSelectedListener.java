/*
 * Saves a resolution picked in a spinner. The selected position indexes the row's resolutionValues
 * list, and that entry's "ItemIndex" value is passed to the item's setResolution along with the
 * row's context.
 */
package com.galsario.remote.serverlist;

import android.view.View;
import android.widget.AdapterView;

class ResolutionSelectedListener implements AdapterView.OnItemSelectedListener {

	private final ServerListAdapter.ServerItemView itemView;

	ResolutionSelectedListener(ServerListAdapter.ServerItemView view) {
		this.itemView = view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		final String resolution = itemView.resolutionValues.get(position).get("ItemIndex");

		ServerListAdapter.LOG.trace("ServerListItemView::onItemSelected position:" + position + " id:" + id + " resolution:" + resolution);

		itemView.item.setResolution(resolution, itemView.getContext());
	}

	/**
	 * Nothing is saved when the selection is cleared, so the last stored resolution stays in
	 * place.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
