/*
 * Moves the wizard from the component chooser to the key combination page when the keys image is
 * tapped; without a page listener the tap does nothing.
 */
package com.galsario.remote.xpad.component.binding;

import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class KeysClickListener implements View.OnClickListener {

    final ComponentSelectDialog dialog;

    KeysClickListener(ComponentSelectDialog fragment) {
        dialog = fragment;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onNavigate(R.layout.xpad_wizard_keys_combination_page);
        }
    }
}
