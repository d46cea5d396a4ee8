/*
 * Builds freehand strokes from touch events as an Android Path smoothed with quadratic curves, and
 * keeps each finished stroke with its paint so it can be redrawn. DOWN starts a new path, MOVE
 * appends the event's historical and current points, and UP ends with a straight line and stores
 * the path as a segment. The touch helpers return the bounding box of the part just drawn, and
 * lastX/lastY carry the last accepted point between calls. drawPreview paints the stroke in
 * progress, drawCommitted replays every stored segment, and clear drops them.
 */
package com.galsario.remote.whiteboard.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathShape extends Shape {

    private static final Logger logger = LoggerFactory.getLogger("ST-WB");
    /**
     * Finished strokes in drawing order; drawCommitted replays them and clear empties them.
     */
    protected List<PathSegment> segments = new ArrayList<PathSegment>();
    /**
     * Stroke in progress; it is null until the first DOWN and is replaced on each later DOWN.
     */
    protected Path path;
    /**
     * Last point that passed the movement threshold; it is the start and control point of the next
     * curve.
     */
    protected float lastX;
    protected float lastY;

    public class PathSegment {
        public Path path;
        public Paint paint;

        public PathSegment(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    @Override
    public int toFillColor(int color) {
        return color | 0xff000000;
    }

    @Override
    public int toStrokeWidth(int value) {
        // Value 1 gives 4 pixels, value 3 gives 8 pixels.
        return (value + 1) * 2;
    }

    @Override
    public void drawIcon(Canvas canvas, Paint paint, int width, int height) {
        int strokeWidth = toStrokeWidth(this.strokeWidth);
        paint.setColor(toFillColor(color));
        int x = width / 2;
        int y = height / 2;
        // Float division here keeps the half pixel of an odd width.
        float radius = Math.min(Math.min(x, y), strokeWidth / 2f);

        canvas.drawCircle(x, y, radius, paint);

    }

    @Override
    public void drawPreview(Canvas canvas, Paint paint) {
        // Nothing is drawn before the first DOWN has created a path.
        if (canvas == null || paint == null || this.path == null) {
            return;
        }
        canvas.drawPath(this.path, paint);
    }

    @Override
    public void drawCommitted(Canvas canvas) {

        if (this.segments == null) {
            return;
        }

        for (PathSegment segment : this.segments) {
            if (segment.path != null && segment.paint != null) {
                canvas.drawPath(segment.path, segment.paint);
            }
        }
    }

    @Override
    public void clear() {
        if (segments != null) {
            segments.clear();
        }
    }

    /**
     * Returns the area touched by this event, or null for any other action or when no stroke was
     * started.
     */
    @Override
    public RectF onTouch(Canvas canvas, Paint paint, MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        RectF ret = null;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ret = startPath(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                ret = extendPath(event);
                break;
            case MotionEvent.ACTION_UP:
                ret = continuePath(x, y);
                if (path != null) {
                    // The Paint object is stored as it was passed, so any later change to that
                    // same object also changes how this segment redraws.
                    segments.add(new PathSegment(path, paint));
                }
                break;
        }

        return ret;
    }

    protected RectF startPath(float x, float y) {
        path = new Path();
        path.reset();
        // The 0.1-pixel line lets a tap without movement still leave a dot.
        path.moveTo(x - 0.1f, y - 0.1f);
        path.lineTo(x, y);
        lastX = x;
        lastY = y;
        // The box covers only the starting dot, not the stroke width.
        return new RectF(x - 0.1f, y - 0.1f, x, y);
    }

    protected RectF extendPath(MotionEvent event) {
        if (path == null) {
            return null;
        }

        List<PointF> points = new ArrayList<PointF>();

        // Batched intermediate samples come first, so the curve follows the finger in time order.
        for (int i = 0; i < event.getHistorySize(); i++) {
            points.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
        }

        points.add(new PointF(event.getX(), event.getY()));

        // The box starts at the last accepted point before this event.
        PointF min = new PointF(lastX, lastY);
        PointF max = new PointF(lastX, lastY);

        for (PointF p : points) {
            float X = p.x;
            float Y = p.y;

            float diffX = Math.abs(X - lastX);
            float diffY = Math.abs(Y - lastY);
            // Points closer than 4 pixels on both axes are skipped. From (10,10), the point
            // (12,13) is dropped, while (15,11) is accepted and curves to the midpoint
            // (12.5,10.5).
            final float step = 4;

            // smooth the path with quadratic curves through midpoints
            if (diffX >= step || diffY >= step) {
                // The curve ends at the midpoint and uses the previous point as its control, so
                // consecutive pieces join without corners.
                PointF mid = new PointF((lastX + X) / 2, (lastY + Y) / 2);
                path.quadTo(lastX, lastY, mid.x, mid.y);
                lastX = X;
                lastY = Y;
                // The box grows only by each midpoint.
                PathShape.mergeMin(min, mid);
                PathShape.mergeMax(max, mid);
            }
        }

        // If no point passed the threshold, this is a zero-size box at the last point.
        return new RectF(min.x, min.y, max.x, max.y);
    }

    protected RectF continuePath(float x, float y) {
        if (path == null) {
            return null;
        }

        path.lineTo(x, y);

        // lastX/lastY are not moved here, so the box spans from the last accepted point to the
        // release point.
        return addPoint(new PointF(x, y));
    }

    /**
     * Makes a box from the last accepted point and p; for last (5,9) and p (8,2) it gives
     * (5,2,8,9).
     */
    private RectF addPoint(PointF p) {

        PointF min = new PointF(lastX, lastY);
        PointF max = new PointF(lastX, lastY);

        PathShape.mergeMin(min, p);
        PathShape.mergeMax(max, p);
        return new RectF(min.x, min.y, max.x, max.y);
    }
}
