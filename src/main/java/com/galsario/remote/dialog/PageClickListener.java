/*
 * Routes clicks on the next and previous page controls to the host FlipperDialog's page-switch
 * methods; clicks from any other view id are ignored.
 */
package com.galsario.remote.dialog;

import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class PageClickListener implements View.OnClickListener {
	final FlipperDialog	host;

	PageClickListener(FlipperDialog inputDialog) {
		this.host = inputDialog;
	}

	@Override
	public void onClick(View v) {
		FlipperDialog.logger.trace("FlipperDialog::OnClickListener::onClick");
		switch (v.getId()) {
			case R.id.page_next: {
				host.switchNextPage();
				break;
			}
			case R.id.page_previous: {
				host.switchPreviousPage();
				break;
			}
		}
	}
}
