/*
 * Freehand stroke drawn translucent: it keeps the RGB of the chosen color and replaces its alpha
 * with 0x60, about 38% opacity. Width and paint handling stay the freehand defaults.
 */
package com.galsario.remote.whiteboard.paint;

import android.graphics.Paint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslucentShape extends PathShape {
    private static final Logger logger = LoggerFactory.getLogger("ST-WB");
    @Override
    public int toFillColor(int color) {
        int alpha = 0x60 << 24;
        // For example, 0xff2040ff becomes 0x602040ff.
        return (color & 0x00ffffff) | (alpha & 0xff000000);
    }

    @Override
    public int toStrokeWidth(int value) {
        return super.toStrokeWidth(value);
    }

    @Override
    public void applyPaint(Paint paint) {

        super.applyPaint(paint);

    }
}
