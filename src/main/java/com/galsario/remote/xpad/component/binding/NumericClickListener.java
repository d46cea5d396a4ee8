/*
 * Moves the wizard from the component chooser to the numeric keypad appearance page when the
 * numeric image is tapped; without a page listener the tap does nothing.
 */
package com.galsario.remote.xpad.component.binding;

import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class NumericClickListener implements View.OnClickListener {

    final ComponentSelectDialog dialog;

    NumericClickListener(ComponentSelectDialog fragment) {
        dialog = fragment;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onNavigate(R.layout.xpad_wizard_numeric_appearance_page);
        }
    }
}
