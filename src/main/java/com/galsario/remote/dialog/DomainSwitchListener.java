/*
 * Shows the credential dialog's domain row while the switch is on. Switching it off hides the row
 * and clears the domain text, so a typed domain is discarded.
 */
package com.galsario.remote.dialog;

import android.view.View;
import android.widget.CompoundButton;

class DomainSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final CredentialDialog owner;
	
	DomainSwitchListener(final CredentialDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    owner.domainContainer.setVisibility(isChecked?View.VISIBLE:View.GONE);
    if(!isChecked) {
      owner.domainText.setText("");
    }
  }
}
