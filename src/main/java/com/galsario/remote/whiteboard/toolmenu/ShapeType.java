package com.galsario.remote.whiteboard.toolmenu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.galsario.remote.whiteboard.paint.IconShape;

/**
 * The shape kinds of the shape menu, in tab order. The first one is the default tab. ICON also
 * carries the chosen stamp: its menu drawable and its draw subtype.
 */
public enum ShapeType {
    OVAL,
    RECT,
    LINE,
    ARROW,
    ICON;

    private Drawable icon;
    private int drawSubtype;

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setDrawSubtype(int drawSubtype) {
        this.drawSubtype = drawSubtype;
    }

    /**
     * The stamp's draw subtype (a WBCommands.StampSubtype ordinal), sent as the command sub-type.
     */
    public int getIconIndex() {
        return drawSubtype;
    }

    /**
     * Draws the menu preview of this kind in the shape's color, width and line style, inset so
     * that the stroke stays inside the view. ICON draws the stamp drawable at the stamp size.
     */
    public void drawIcon(Canvas canvas, Paint paint, IconShape shape, int width, int height) {
        if (this == ICON) {
            if (icon != null) {
                int size = Math.min(shape.toStrokeWidth(shape.getStrokeWidth()), Math.min(width, height));
                int left = (width - size) / 2;
                int top = (height - size) / 2;
                icon.setBounds(left, top, left + size, top + size);
                icon.draw(canvas);
            }
            return;
        }
        shape.applyPaint(paint);
        paint.setStyle(Paint.Style.STROKE);
        float inset = paint.getStrokeWidth() / 2 + 2;
        RectF r = new RectF(inset, inset, width - inset, height - inset);
        switch (this) {
            case OVAL:
                canvas.drawOval(r, paint);
                break;
            case RECT:
                canvas.drawRect(r, paint);
                break;
            case LINE:
                canvas.drawLine(r.left, r.bottom, r.right, r.top, paint);
                break;
            case ARROW:
                canvas.drawLine(r.left, r.bottom, r.right, r.top, paint);
                // Two head strokes back from the tip, half a head length either side of the shaft
                float dx = r.right - r.left;
                float dy = r.top - r.bottom;
                float len = (float) Math.hypot(dx, dy);
                if (len > 0) {
                    float ux = dx / len;
                    float uy = dy / len;
                    float head = Math.min(width, height) / 4f;
                    float bx = r.right - ux * head;
                    float by = r.top - uy * head;
                    canvas.drawLine(r.right, r.top, bx - uy * head / 2, by + ux * head / 2, paint);
                    canvas.drawLine(r.right, r.top, bx + uy * head / 2, by - ux * head / 2, paint);
                }
                break;
            default:
                break;
        }
    }
}
