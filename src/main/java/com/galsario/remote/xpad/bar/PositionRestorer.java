/*
 * Moves the toolbar back to the position last saved in preferences. The position is stored as
 * fractions of the drag target's size, so 0.5 on a view 1000 pixels wide gives x 500. With nothing
 * saved, the point is the top-left corner.
 */
package com.galsario.remote.xpad.bar;

import android.content.SharedPreferences;
import android.graphics.PointF;

import com.galsario.remote.utils.AppConfig;

class PositionRestorer implements Runnable {
    final ProfileBarIcon.DragTargetView view;
    PositionRestorer(ProfileBarIcon.DragTargetView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Without a position listener nothing is restored.
        if( view.positionListener != null ) {
            SharedPreferences preferences = AppConfig.getPreferences(view.getContext());
            float px = preferences.getFloat(ProfileBarIcon.PREF_POSITION_HORIZONTAL, 0);
            float py = preferences.getFloat(ProfileBarIcon.PREF_POSITION_VERTICAL, 0);
            PointF defaultPos = view.clampToBoundary(view.getWidth()*px,view.getHeight()*py);
            view.positionListener.onPositionChanged((int)defaultPos.x, (int)defaultPos.y);
        }
    }
}
