/*
 * Touch listener shared by every bar view: hotkey buttons go to the dispatcher, and touches on
 * other views are passed through to the anchor view.
 */
package com.galsario.remote.hotkey;

import android.view.MotionEvent;
import android.view.View;

class HotkeyTouchListener implements View.OnTouchListener {
    final HotkeyPanel panel;
    
    HotkeyTouchListener(HotkeyPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        int viewId = v.getId();
        
        // Process hotkey buttons
        if (v instanceof HotkeyImage) {
            // Every touch on a hotkey button is reported as handled.
            panel.dispatcher.handleKeyEvent(panel.keyState, event, viewId);
        } else {
            // Pass empty area views touch events to the underlying view
            int origin[] = new int[2];
            float x = event.getX(), y = event.getY();
            
            v.getLocationOnScreen(origin);
            // The event is rewritten in place to the view's screen origin plus its local position
            // before it is handed on. Example: view at (0, 120), touch at (30, 10), giving (30,
            // 130).
            event.setLocation(origin[0] + x, origin[1] + y);
            
            handled = panel.anchorView.dispatchTouchEvent(event);
        }
        return handled;
    }

}
