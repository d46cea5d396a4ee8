/*
 * On every touch event, whatever its action, shows the page's Mac panel and returns true so the
 * event is consumed.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.view.MotionEvent;
import android.view.View;

class MacButtonTouchListener implements View.OnTouchListener {
    final KeyCombinationPage host;

    MacButtonTouchListener(KeyCombinationPage host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        host.showMacPanel();
        return true;
    }
};
