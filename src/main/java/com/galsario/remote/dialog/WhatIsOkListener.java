/*
 * Dismisses the WhatIsDialog it was created for when the OK button is clicked.
 */
package com.galsario.remote.dialog;

import android.view.View;

class WhatIsOkListener implements android.view.View.OnClickListener {
	final WhatIsDialog	dialog;

	WhatIsOkListener(WhatIsDialog d) {
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
