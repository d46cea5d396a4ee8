/*
 * Maps trackball events to native mouse messages in beta builds: a press and release become
 * messages 5 and 6, and rolls become relative motion messages scaled by the trackball's precision.
 */
package com.galsario.remote.session.input;

import android.view.MotionEvent;

import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.InputHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackballSupport {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    public boolean onTrackballEvent(MotionEvent event) {
        // Outside beta builds, returns false so the caller treats the event normally.
        if (!AppConfig.isBetaBuild()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                InputHelper.sendMouseEvent(5, 0, 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                InputHelper.sendMouseEvent(6, 0, 0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                logger.trace("TrackballSupport::onTrackballEvent ACTION_MOVE X:"+event.getX()+" Y:"+event.getY());

                // Trackball X and Y are relative offsets, multiplied by precision times 8; with
                // precision 2, a roll of 0.25 becomes round(0.25 * 16) = 4.
                final float scaleFactor = 8;
                final float pfx = event.getXPrecision() * scaleFactor;
                final float pfy = event.getYPrecision() * scaleFactor;

                // for historical events
                for (int i = 0; i < event.getHistorySize(); i++) {
                    final int histX = Math.round(event.getHistoricalX(i) * pfx);
                    final int histY = Math.round(event.getHistoricalY(i) * pfy);
                    InputHelper.sendMouseEvent(138, histX, histY, 0);
                }

                final int x = Math.round(event.getX() * pfx);
                final int y = Math.round(event.getY() * pfy);
                InputHelper.sendMouseEvent(138, x, y, 0);
                break;
            // Other actions are logged but still reported as handled.
            default:
                logger.warn("TrackballSupport::onTrackballEvent unsupported action:"+event.getAction());
        }
        return true;
    }
}
