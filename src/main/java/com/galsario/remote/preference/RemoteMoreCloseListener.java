/*
 * Click listener that finishes the RemoteMorePreference activity it holds, closing that screen
 * from its title bar.
 */
package com.galsario.remote.preference;

import android.view.View;

class RemoteMoreCloseListener implements View.OnClickListener {
	RemoteMoreCloseListener(RemoteMorePreference remoteMoreActivity) {
		this.remoteMoreActivity=remoteMoreActivity;
	}
	
	final RemoteMorePreference remoteMoreActivity;
	
	@Override
	public void onClick(View v) {
		remoteMoreActivity.finish();
	}
}
