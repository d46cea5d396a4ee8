/*
 * Tapping the control image on the chooser page navigates to the numeric key selection layout.
 * Nothing happens while the page has no listener.
 */
package com.galsario.remote.xpad.wizard;

import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class SelectNumericKeyClickListener implements View.OnClickListener {
    final ChooserWizardPage page;

    SelectNumericKeyClickListener(ChooserWizardPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.listener != null)
            page.listener.onNavigate(R.layout.xpad_wizard_select_key_numeric);
    }
}
