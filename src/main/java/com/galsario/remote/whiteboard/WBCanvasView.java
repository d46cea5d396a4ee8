/*
 * Draws one whiteboard Shape from single-finger touches and wipes it one second after the finger
 * lifts unless another touch starts first. handleTouch feeds each event to the shape with a
 * zoom-scaled stroke width and redraws only the reported region, while onDraw paints the shape's
 * committed part and then its preview. DelayedTimer fires on a background Timer and posts back
 * through the view's Handler, where clearCanvas empties the shape and turns drawing off until the
 * next ACTION_DOWN.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.ZoomState;
import com.galsario.remote.whiteboard.paint.Shape;

import java.util.Timer;
import java.util.TimerTask;

public class WBCanvasView
    extends View
{
    /**
     * Created with the view, so it is bound to the Looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    /**
     * One-shot delay that clears the canvas delayMillis after a stroke ends; each start builds a
     * new java.util.Timer, whose task runs on a background thread.
     */
    class DelayedTimer {
        class DelayTask extends TimerTask {
            final Handler handler;

            DelayTask(Handler handler) {
                this.handler = handler;
            }

            @Override
            public void run() {
                // Hops from the Timer thread to the handler's thread before clearing, since the
                // view is invalidated there.
                handler.post(new TimeoutRunnable(this));
            }
        }

        class TimeoutRunnable implements Runnable {
            final DelayTask task;
            TimeoutRunnable(DelayTask task) {
                this.task = task;
            }

            // clears the canvas once the delay after the last stroke has passed
            @Override
            public void run() {
                clearCanvas();
            }
        }

        private final int delayMillis = 1000;
        private boolean running = false;
        private Timer timer;
        private TimerTask task;
        
        public void start(Handler handler) {
            timer = new Timer();
            task = new DelayTask(handler);

            timer.schedule(task, delayMillis);
            // running is not reset when the task fires; it stays true until stop, which
            // handleTouch calls on the next ACTION_DOWN.
            running = true;
        }
        
        public boolean isRunning() {
            return running;
        }
        
        public void stop() {
            // A cancelled Timer cannot be reused, which is why start always creates a fresh one.
            timer.cancel();
            running = false;
        }
        
    }

    private DelayedTimer delayedTimer = new DelayedTimer();
    private boolean drawEnabled = true;

    private Shape paintState;
    private Paint paint;

    public WBCanvasView(Context context)
    {
        this(context, null, 0);
    }

    public WBCanvasView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    

    public WBCanvasView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void clearCanvas() {
        if (paintState != null)
            this.paintState.clear();
        this.drawEnabled = false;
        
        this.invalidate();
    }

    /**
     * Must run before setPaintState or handleTouch, which use paint without creating it.
     */
    public void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);;
    }
    
    public void setPaintState(Shape paintState)
    {
        this.paintState = paintState;
        
        if (this.paintState != null)
            this.paintState.applyPaint(paint);
    }

    public Shape getPaintState() {
        return this.paintState;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (this.drawEnabled && paintState!=null)
        {
            this.paintState.drawCommitted(canvas);
            this.paintState.drawPreview(canvas, paint);
        }
    }

    public boolean handleTouch(MotionEvent event, ZoomState zoomState) {
        if (this.getVisibility() != View.VISIBLE)
            return false;
        
        if (event.getPointerCount() != 1) // unsupported, in canvas
            return false;
                
        // Example: the finger lifts at 0.5 s, arming the clear for 1.5 s; a new touch at 1.2 s
        // stops it and the earlier strokes stay.
        if (MotionEvent.ACTION_DOWN==event.getAction()) {
            if (this.delayedTimer.isRunning()) {
                this.delayedTimer.stop();
            }
            this.drawEnabled = true;
        } else if (MotionEvent.ACTION_UP==event.getAction()) {
            if (!this.delayedTimer.isRunning())
                this.delayedTimer.start(handler);
        } else if (MotionEvent.ACTION_MOVE==event.getAction()) {
            // is drawing
        }
        
        
        if (paintState != null)
        {
            // Stroke width follows the zoom: if toStrokeWidth returns 4 and the scale is 1.5, the
            // paint width is round(6.0) = 6.
            paint.setStrokeWidth(Math.round(this.paintState.toStrokeWidth(this.paintState.getStrokeWidth()) * zoomState.getScale()));
            
            
            RectF modifiedRegion = this.paintState.onTouch(null, paint, event);
            if (modifiedRegion != null)
            {
                // Redraws only the region the shape reports as changed, passed through
                // Shape.expandBounds with the current stroke width.
                this.invalidate(Shape.expandBounds(modifiedRegion, paint.getStrokeWidth()));
            }
        }
        
        return true;
    }
}
