/*
 * Paints a grid of single-colour hairlines over the drawable's bounds, starting at the top-left
 * corner: vertical lines every cellWidth pixels and horizontal lines every cellHeight pixels.
 * Alpha and colour-filter changes go to the one shared Paint and trigger a redraw.
 */
package com.galsario.remote.xpad.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background of the profile editor: lines of one colour every cellWidth/cellHeight pixels from the
 * top-left corner of the bounds, so they fall on the positions widgets snap to.
 */
public class GridDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final int   cellWidth;
    private final int   cellHeight;

    public GridDrawable(int color, int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 makes the Paint draw hairlines, which stay one pixel wide whatever
        // the canvas scale.
        paint.setStrokeWidth(0);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // A cell size of zero or less skips that direction, because the loop step would never move
        // x forward. The <= bound also draws a line on the far edge when the size is a multiple of
        // the cell: left 0, right 100 and cell 25 give lines at 0, 25, 50, 75 and 100.
        if (cellWidth > 0) {
            for (int x = b.left; x <= b.right; x += cellWidth) {
                canvas.drawLine(x, b.top, x, b.bottom, paint);
            }
        }
        if (cellHeight > 0) {
            for (int y = b.top; y <= b.bottom; y += cellHeight) {
                canvas.drawLine(b.left, y, b.right, y, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
