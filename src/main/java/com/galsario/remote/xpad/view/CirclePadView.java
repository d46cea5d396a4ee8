/*
 * Draws a pad drawable centred in the view, then a nub drawable over it at the centre shifted by
 * the stored offset. Both setters only store values and call invalidate, so the next onDraw
 * repaints with them.
 */
package com.galsario.remote.xpad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Round pad with a nub drawn on top of it. The nub sits at the centre plus the offset set by
 * setNubOffset, in pixels.
 */
public class CirclePadView extends View {
    private Drawable padDrawable;
    private Drawable nubDrawable;
    private int padRadius;
    private int nubRadius;
    private float nubOffsetX;
    private float nubOffsetY;

    public CirclePadView(Context context) {
        super(context);
    }

    /**
     * Each radius is half the side of the square its drawable is drawn in, so a pad radius of 40
     * gives an 80-pixel square; a null drawable is just not drawn.
     */
    public void setSkin(Drawable pad, int padRadius, Drawable nub, int nubRadius) {
        this.padDrawable = pad;
        this.padRadius = padRadius;
        this.nubDrawable = nub;
        this.nubRadius = nubRadius;
        invalidate();
    }

    public void setNubOffset(float dx, float dy) {
        nubOffsetX = dx;
        nubOffsetY = dy;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre is worked out again on each draw, so the pad stays centred when the view
        // changes size.
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        if (null != padDrawable) {
            padDrawable.setBounds(cx - padRadius, cy - padRadius, cx + padRadius, cy + padRadius);
            padDrawable.draw(canvas);
        }
        if (null != nubDrawable) {
            // The int cast truncates toward zero, so an offset of 3.7 moves the nub 3 pixels and
            // -3.7 moves it -3.
            int nx = cx + (int) nubOffsetX;
            int ny = cy + (int) nubOffsetY;
            nubDrawable.setBounds(nx - nubRadius, ny - nubRadius, nx + nubRadius, ny + nubRadius);
            nubDrawable.draw(canvas);
        }
    }
}
