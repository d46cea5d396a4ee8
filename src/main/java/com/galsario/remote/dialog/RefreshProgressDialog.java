/*
 * ProgressDialog subclass whose helper finds the platform progress bar in a given dialog and hides
 * it, then shows it again; if the dialog has no such view, the helper does nothing.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

public class RefreshProgressDialog extends ProgressDialog {

	public RefreshProgressDialog(Context context) {
		super(context);
	}

	public void refreshProgressBar(Dialog dialog, Bundle args) {
		ProgressBar pb = (ProgressBar) dialog.findViewById(android.R.id.progress);

		if (pb != null) {
			pb.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
		}
	}
}
