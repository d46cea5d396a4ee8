/*
 * Handles a tap on the default swatch of the numeric keypad page: it sets the gray base skin name,
 * the one ensureWidgetInfo also uses, and repaints keypadRoot gray; a null or non-keypad widget is
 * ignored.
 */
package com.galsario.remote.xpad.component.binding;

import android.view.View;

import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;

import jp.co.soliton.securedesktop.client.R;

class GrayClickListener implements View.OnClickListener {

    final NumericKeypadDialog dialog;

    GrayClickListener(NumericKeypadDialog fragment) {
        dialog = fragment;
    }

    @Override
    public void onClick(View v) {


        if (dialog.widget != null && dialog.widget instanceof NumericKeypadInfo) {
            ((NumericKeypadInfo) dialog.widget).setSkin(null, null, "csg_numerickeypad_base_gray", null);

            dialog.keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_gray);
        }
    }
}
