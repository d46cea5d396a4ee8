/*
 * Draws the same opaque circle icon as the plain circle shape, but starts light gray and forces a
 * fill style on the paint before drawing.
 */
package com.galsario.remote.whiteboard.paint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class GrayCircleShape extends Shape {

    public GrayCircleShape() {
        // This replaces the blue default from Shape's field initializer, which runs before this
        // constructor body.
        this.color = Color.LTGRAY;
    }

    @Override
    public int toFillColor(int color) {
        return color | 0xff000000;
    }

    @Override
    public int toStrokeWidth(int value) {
        return value * 2 + 30;
    }

    @Override
    public void drawIcon(Canvas canvas, Paint paint, int width, int height) {
        int strokeWidth = toStrokeWidth(this.strokeWidth);
        paint.setColor(toFillColor(color));
        // Set explicitly so that a paint left in stroke style still draws a filled disc.
        paint.setStyle(Paint.Style.FILL);
        int x = width / 2;
        int y = height / 2;
        float radius = Math.min(Math.min(x, y), strokeWidth / 2);

        canvas.drawCircle(x, y, radius, paint);

    }


}
