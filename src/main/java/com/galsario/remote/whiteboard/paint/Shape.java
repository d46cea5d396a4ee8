/*
 * Base for whiteboard brushes. It holds the color, the width value and the dash flag, and each
 * subclass maps them into real paint values through toFillColor and toStrokeWidth. applyPaint
 * pushes the mapped values into a Paint, toPacket packs them into a color command, and the touch
 * and draw hooks do nothing by default. Static helpers turn a touched area into pixel bounds
 * padded by half the stroke width.
 */
package com.galsario.remote.whiteboard.paint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.whiteboard.WBCommands;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Shape implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger("ST-WB");
    private static int nextId = 1;
    protected int color = Color.BLUE;
    /**
     * nextId is private and never reassigned in this class, so every shape starts with width value
     * 1.
     */
    protected int strokeWidth = nextId;
    private float scale = 1;
    protected boolean dashed = false;

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public boolean isDashed() {
        return this.dashed;
    }

    /**
     * Receives the raw stored color and returns the ARGB value used for both painting and the
     * packet.
     */
    public abstract int toFillColor(int color);

    /**
     * Receives the stored width value and returns a pixel width.
     */
    public abstract int toStrokeWidth(int strokeWidth);

    public void applyPaint(Paint paint) {

        if (paint == null) {
            return;
        }
        paint.setColor(toFillColor(color));
        paint.setStrokeWidth(toStrokeWidth(strokeWidth));

        if (dashed) {
            // Dashes are 2 pixels on and 4 pixels off, starting at phase 0.
            paint.setPathEffect(new DashPathEffect(new float[]{2, 4}, 0));
        } else {
            paint.setPathEffect(null);
        }

    }

    public abstract void drawIcon(Canvas canvas, Paint paint, int width, int height);

    public RectF onTouch(Canvas canvas, Paint paint, MotionEvent event) {
        return null;
    }

    public void drawCommitted(Canvas canvas) {
        return;
    }

    public void drawPreview(Canvas canvas, Paint paint) {
        return;
    }

    public void clear() {
        return;
    }

    public WBCommands.ColorCmd toPacket() {

        WBCommands.ColorCmd cmd = new WBCommands.ColorCmd();
        // subType and spacing are always zero in this command.
        cmd.subType = (byte) 0;
        cmd.spacing = (byte) 0;
        // The size is the mapped pixel width, not the stored value, narrowed to a short.
        cmd.size = (short) toStrokeWidth(getStrokeWidth());
        byte[] argb = ByteUtils.intToBytes(toFillColor(getColor()));
        // color bytes are sent in reverse order
        cmd.color[0] = argb[3];
        cmd.color[1] = argb[2];
        cmd.color[2] = argb[1];
        cmd.color[3] = argb[0];

        return cmd;
    }

    /**
     * Returns null for a null box. A box (10,10,20,20) with width 6 becomes (7,7,23,23).
     */
    public static Rect expandBounds(RectF r, float strokeWidth) {
        if (r == null) {
            return null;
        }
        float left = r.left - strokeWidth / 2;
        float top = r.top - strokeWidth / 2;
        float right = r.right + strokeWidth / 2;
        float bottom = r.bottom + strokeWidth / 2;

        // Only left and top are clamped at zero; right and bottom can exceed the canvas.
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }

        // Casting to int truncates toward zero, so 7.5 becomes 7.
        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * Both helpers modify p1 in place and return it, which lets callers grow a running box.
     */
    public static PointF mergeMin(PointF p1, PointF p2) {
        p1.x = p1.x < p2.x ? p1.x : p2.x;
        p1.y = p1.y < p2.y ? p1.y : p2.y;
        return p1;
    }

    public static PointF mergeMax(PointF p1, PointF p2) {
        p1.x = p1.x > p2.x ? p1.x : p2.x;
        p1.y = p1.y > p2.y ? p1.y : p2.y;
        return p1;
    }

}
