/*
 * Writes the check box's new state to the stay-logged-in preference on each toggle, so the stored
 * value follows the box.
 */
package com.galsario.remote.cloud.portal;

import android.widget.CompoundButton;

class CheckedStateListener  implements CompoundButton.OnCheckedChangeListener {
    final OOBELoginActivity activity;

    CheckedStateListener(OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.preferences.setStayLogin(isChecked);
    }
}
