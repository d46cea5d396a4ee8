/*
 * Handles a tap on the blue swatch of the numeric keypad page: it sets the blue base skin name,
 * the same string the page later matches to show a blue preview, and repaints keypadRoot; a null
 * or non-keypad widget is ignored.
 */
package com.galsario.remote.xpad.component.binding;

import android.view.View;

import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;

import jp.co.soliton.securedesktop.client.R;

class BlueClickListener implements View.OnClickListener {

    final NumericKeypadDialog dialog;

    BlueClickListener(NumericKeypadDialog fragment) {
        dialog = fragment;
    }

    @Override
    public void onClick(View v) {

        if (dialog.widget != null && dialog.widget instanceof NumericKeypadInfo) {
            ((NumericKeypadInfo) dialog.widget).setSkin(null, null, "csg_numerickeypad_base_blue", null);

            dialog.keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_blue);
        }
    }
}
