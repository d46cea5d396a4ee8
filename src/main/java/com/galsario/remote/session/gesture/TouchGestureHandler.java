/*
 * Turns touch gestures reported by a ContextHost into remote mouse input, scroll and pinch
 * messages, and local canvas zoom and pan. registerListeners attaches five listener objects. Each
 * callback does one or more of three things: it sends numbered mouse event codes through
 * InputHelper, posts numbered messages to the Handler given by setHandler, or calls the
 * ZoomController given by setCanvas. The tap, press, down and move callbacks also forward a
 * rewritten copy of the MotionEvent to the TouchEventCallback. setCanvas must be called before
 * taps, moves, non-multitouch zooms or pans arrive, because those paths read the canvas without a
 * null check.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.galsario.remote.hotkey.PointerState;
import com.galsario.remote.utils.InputHelper;
import com.galsario.remote.whiteboard.WBCommands;

import app.gesture.ContextHost;
import app.gesture.TouchGestureDetector;
import app.zoom.ZoomController;
import app.zoom.ZoomState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchGestureHandler {
    /**
     * Receives the press, scroll and pinch messages. While it is null those messages are dropped,
     * and scrolling falls back to InputHelper.sendWheel through hasHandler.
     */
    private Handler handler = null;
    private static final Logger logger = LoggerFactory.getLogger( "ST-View" );

    private ZoomController canvas;
    private TouchEventCallback eventListener;

    /**
     * Chooses the pinch path: true sends pinch messages to the handler, false zooms the local
     * canvas.
     */
    private boolean multiTouchEnabled = false;
    /**
     * Mirrors handler != null as of the last setHandler call; FlingListener reads it to choose
     * between handler messages and wheel events.
     */
    private boolean hasHandler = false;
    /**
     * When true, taps inside the canvas also post message 9 through sendPressMessage.
     */
    private boolean interactive = false;

    /**
     * The event passed to onEvent is a copy whose action has been overwritten, and it is recycled
     * as soon as onEvent returns, so an implementation must not keep it.
     */
    public static interface TouchEventCallback {
        public boolean onEvent( final int mouseEvent, final MotionEvent evt );
    }

    public TouchGestureHandler(Context context ) {	}

    /**
     * Posts empty message 9 for true and 10 for false. Nothing is sent while no handler is set.
     */
    private void sendPressMessage(boolean isPress) {
        if(this.handler!=null)
            this.handler. sendEmptyMessage(isPress?9:10);
    }
    /**
     * Posts 4 for down and 5 for up. FlingListener maps DOWN to true and UP to false.
     */
    private void sendVerticalScroll(boolean down) {
        if(this.handler!=null)
            this.handler. sendEmptyMessage(down? 4:5 );
    }

    /**
     * Posts 7 for right and 6 for left, and is silently dropped when no handler is set.
     */
    private void sendHorizontalScroll(boolean right)
    {
        if(this.handler!=null)
            this.handler.sendEmptyMessage(right?7:6);
    }

    /**
     * Turning interactivity off posts message 10, the same value sendPressMessage uses for false.
     * Turning it on posts nothing.
     */
    public void setInteractive(boolean value) {
        interactive = value;
        if(!interactive) {
            sendPressMessage(false);
        }
    }

    public void setEventListener( final TouchEventCallback listener) {
        this.eventListener = listener;
    }

    /**
     * Forwards only ACTION_DOWN, ACTION_UP and ACTION_MOVE; any other value, or a missing
     * listener, returns false. The listener gets a copy from MotionEvent.obtain with its action
     * set to mouseEvent, so the caller's event keeps its own action. The copy is recycled right
     * after onEvent, and onEvent's result is returned.
     */
    protected boolean dispatchEvent(final int mouseEvent, final MotionEvent evt) {
        if((mouseEvent==MotionEvent.ACTION_DOWN) || (mouseEvent==MotionEvent.ACTION_UP) || (mouseEvent==MotionEvent.ACTION_MOVE)) {
            if (this.eventListener != null) {
                final MotionEvent newEvent = MotionEvent.obtain(evt);
                newEvent.setAction(mouseEvent);
                final boolean ret = this.eventListener.onEvent(mouseEvent, newEvent);
                newEvent.recycle();
                return ret;
            }
        }
        return false;
    }

    public void setCanvas(ZoomController canvas) {
        this.canvas = canvas;
    }

    /**
     * Sets the handler and hasHandler together so they stay consistent. Passing null routes
     * scrolling back to sendWheel.
     */
    public void setHandler(Handler hide) {
        this.hasHandler = (hide != null);
        this.handler = hide;

    }
    public void setMultiTouchEnabled(boolean flag){
        multiTouchEnabled=flag;
    }
    /**
     * Finger positions captured at zoom start in multitouch mode; onZoom measures each finger's
     * travel from these.
     */
    private PointF firstPinchPoint;
    private PointF secondPinchPoint;
    /**
     * Signed travel in pixels of whichever finger moved farther. It is negative when the scale is
     * below 1 and is reset to 0 at each zoom start.
     */
    private int pinchDistance=0;
    /**
     * Last scale reported by onZoom. It starts at 1 and is not reset at zoom start; onZoomEnd
     * sends PINCH_END only when it differs from 1.
     */
    private double zoomScale=1.0;


    /**
     * Posts message 8 with the pinch phase ordinal as arg1 and the signed distance as arg2, so a
     * receiver reads both from plain Message fields.
     */
    private void sendPointerMessage(int type,int distance){
        if(handler!=null){
            Message msg=handler.obtainMessage(8, type, distance);
            handler.sendMessage(msg);
        }

    }
    /**
     * Converts a screen point to content coordinates through the canvas's current ZoomState and
     * stores it in the PointerState singleton. Points outside the canvas leave the stored position
     * unchanged.
     */
    public void setLastFocusPoint(float screenX, float screenY) {
        logger.trace("HdOnGestureListener::setLastFocusPoint x:" + screenX + " y:" + screenY);
        final ZoomState canvasState = canvas.getZoomState();

        // in boundary
        if( !canvasState.isOutOfBounds(screenX, screenY)){
            final PointerState ps=PointerState.getInstance();
            ps.setPosition(canvasState.screenToContent(screenX, screenY));
        }
    }
    /*** TOUCH EVENT LISTENER ***/
    public class TouchEventListener extends ContextHost.ContextTouchAdapter {
        private boolean outsideCanvas;
        private float lastX, lastY;

        @Override
        public boolean onSingleTapDown(MotionEvent e) 
        {
            // Multi-finger downs return false and send nothing.
            if( e.getPointerCount()>1) {
                logger.debug( "TouchSupport::onSingleTapDown MULTI" );
                return false;
            }

            return true;
        }

        @Override
        public boolean onShowPress( MotionEvent e ) 
        {
            // Mirrors onDown with the opposite pair: code 6 here against code 5 there, and
            // ACTION_UP here against ACTION_DOWN there.
            InputHelper.sendMouseEvent(6,(int)e.getX(),(int)e.getY(),0);
            dispatchEvent(MotionEvent.ACTION_UP,e);

            return true;

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) 
        {
            if( e.getPointerCount()>1) {
                logger.debug( "TouchSupport::onSingleTapDownToUp MULTI" );
                return false;
            }

            // Sends code 5 then code 6 and forwards a DOWN/UP pair, then records the tap as the
            // pointer position. TapListener.onTap repeats this sequence.
            InputHelper.sendMouseEvent(5,(int)e.getX(),(int)e.getY(),0);
            InputHelper.sendMouseEvent(6,(int)e.getX(),(int)e.getY(),0);    
            dispatchEvent(MotionEvent.ACTION_DOWN,e);   
            dispatchEvent(MotionEvent.ACTION_UP,e);
            setLastFocusPoint(e.getX(), e.getY());

            // The press message goes out only for taps inside the canvas, and only while
            // interactive is on.
            if( interactive && !canvas.getZoomState().isOutOfBounds(e.getX(),e.getY()))
                sendPressMessage(true);

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) 
        {
            // Every gesture starts marked as inside the canvas, with lastX/lastY seeded from the
            // down point. If the touch actually began outside, the first moveCursor call sees the
            // change and sends code 6 at this down point, even though code 5 was already sent
            // here.
            outsideCanvas = false;
            lastX = e.getX();
            lastY = e.getY();
            InputHelper.sendMouseEvent(5,(int)e.getX(),(int)e.getY(),0);
            dispatchEvent(MotionEvent.ACTION_DOWN,e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) 
        {
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent e) 
        {
            // Sends code 8 then code 9 at the press point and forwards a DOWN/UP pair, unlike the
            // 5/6 pair that taps use.
            InputHelper.sendMouseEvent(8,(int)e.getX(),(int)e.getY(),0);
            InputHelper.sendMouseEvent(9,(int)e.getX(),(int)e.getY(),0);            
            dispatchEvent(MotionEvent.ACTION_DOWN,e);   
            dispatchEvent(MotionEvent.ACTION_UP,e);

            return true;
        }

        @Override
        public boolean onMove(MotionEvent e, int dx, int dy) 
        {
            // Replays each batched historical sample before the current point so no intermediate
            // position is skipped. For example, a batch with 3 historical samples gives 4
            // moveCursor calls followed by one ACTION_MOVE dispatch.
            final int hcount = e.getHistorySize();
            for(int h = 0; h < hcount; h++) {
                moveCursor(e.getHistoricalX(h), e.getHistoricalY(h));
            }       
            moveCursor(e.getX(), e.getY());
            dispatchEvent(MotionEvent.ACTION_MOVE, e);          
            return true;
        }

        /**
         * Tracks edge crossings. When the point's out-of-bounds state differs from outsideCanvas,
         * leaving sends code 6 at the previous, still-inside point and returning sends code 5 at
         * the new point. For example, inside A, outside B, inside C sends 6 at A on B, then 5 and
         * 10 at C. lastX/lastY update on every call, and code 10 is sent only for inside points.
         */
        public void moveCursor(float x, float y) {
            final boolean outside = canvas.getZoomState().isOutOfBounds(x, y);
            // release the button when leaving the canvas, press it again on return
            if(outside != outsideCanvas) {
                if(outside) {
                    InputHelper.sendMouseEvent( 6, (int)lastX, (int)lastY, 0 );
                }
                else {
                    InputHelper.sendMouseEvent( 5, (int)x, (int)y, 0 );
                }
                outsideCanvas = outside;
            }
            lastX = x;
            lastY = y;

            if( !outside )
                InputHelper.sendMouseEvent( 10, (int)x, (int)y, 0 );
        }
    }


    /**
     * Handles taps from the host's tap channel with the same sequence as onSingleTapUp, but
     * without the multi-finger check.
     */
    public class TapListener extends ContextHost.ContextTapAdapter{

     @Override
     public boolean onTap(MotionEvent e) {
       InputHelper.sendMouseEvent(5,(int)e.getX(),(int)e.getY(),0);
       InputHelper.sendMouseEvent(6,(int)e.getX(),(int)e.getY(),0);
       dispatchEvent(MotionEvent.ACTION_DOWN,e); 
       dispatchEvent(MotionEvent.ACTION_UP,e);
       setLastFocusPoint(e.getX(), e.getY());
      // As in onSingleTapUp, message 9 is posted only when interactive and the tap lies inside the
      // canvas.
      if( interactive && !canvas.getZoomState().isOutOfBounds(e.getX(),e.getY()))
       sendPressMessage(true);
       return true;
     }
   }

    /***
     * PINCH
     *  */
    private class ZoomListener implements TouchGestureDetector.ZoomListener {
        /**
         * Divisor that turns the natural log of the scale into a base-2 log in onZoom.
         */
        private final double logOfTwo =java.lang.Math.log(2);
        /**
         * The two-finger midpoint and the canvas scale captured at zoom start. Every onZoom step
         * zooms relative to these, not to the previous step.
         */
        private PointF pinchCenter = new PointF();
        private float startZoom;

        @Override
        public void onZoomStart(MotionEvent e) {
            // Reads pointers 0 and 1, so the start event must carry at least two pointers.
            if(multiTouchEnabled){
                 firstPinchPoint=new PointF(e.getX(0),e.getY(0));
                 secondPinchPoint=new PointF(e.getX(1),e.getY(1));
                 pinchDistance=0;
                sendPointerMessage((WBCommands.PinchEvent.PINCH_START.ordinal()),pinchDistance);
            }else{
                pinchCenter.x = (e.getX(0) + e.getX(1)) / 2;
                pinchCenter.y = (e.getY(0) + e.getY(1)) / 2;
                startZoom = canvas.getZoomState().getScale();
            }
        }

        @Override
        public void onZoomEnd(MotionEvent e) {
            logger.trace( "HdOnZoomListener::onZoomEnded" );
            // zoomScale still holds the last scale from onZoom, so a pinch that only ever reported
            // exactly 1 sends no PINCH_END.
            if(multiTouchEnabled&&zoomScale!=1){
                sendPointerMessage((WBCommands.PinchEvent.PINCH_END.ordinal()),pinchDistance);
            }

        }

        @Override
        public void onZoom(MotionEvent e, float scale) {
            if(multiTouchEnabled){
                // Measures each finger's straight-line distance from its start point, keeps the
                // larger one, and negates it when scale < 1. For example, finger 0 moving (30,40)
                // gives 50 and finger 1 moving (6,8) gives 10; with scale 0.8, 50 is kept and sent
                // as -50. A scale of exactly 1 sends nothing.
                int xDistance=(int)java.lang.Math.sqrt(java.lang.Math.pow((e.getX(0)-firstPinchPoint.x), 2)+java.lang.Math.pow((e.getY(0)-firstPinchPoint.y), 2));
                int yDistance=(int)java.lang.Math.sqrt(java.lang.Math.pow((e.getX(1)-secondPinchPoint.x), 2)+java.lang.Math.pow((e.getY(1)-secondPinchPoint.y), 2));
                pinchDistance=xDistance>yDistance ? xDistance : yDistance;
                zoomScale=scale;
                if(zoomScale<1){
                    pinchDistance=pinchDistance*-1;
                }
                if(zoomScale!=1)
                   sendPointerMessage(WBCommands.PinchEvent.PINCH_MOVE.ordinal(),pinchDistance);
            }else{
                try {
                    // The offset is log2(scale) × 1.5, added to the start scale. For example,
                    // scale 2 gives offset 1.5, so zoomAt(startZoom + 1.5); scale 0.5 gives -1.5.
                    // Offsets within 0.001 of zero skip the call, and exceptions from zoomAt are
                    // only logged.
                    final float offset = (float) (( java.lang.Math.log(scale) / logOfTwo ) * 1.5);

                    if( java.lang.Math.abs(offset) > 0.001 ) {
                        canvas.zoomAt(startZoom + offset, pinchCenter.x, pinchCenter.y);
                    }
                } catch (Exception ex) {
                    logger.error("HdOnZoomListener::onZooming ex:" + ex.toString() );
                }
            }

        }
    }

    /*** SCROLL EVENT LISTENER ***/
    private  class FlingListener implements TouchGestureDetector.ScrollListener {
        @Override
        public void onScroll(MotionEvent e, float distanceX, float distanceY, TouchGestureDetector.Direction direction) {
            // With a handler, only the direction counts and one fixed message is posted per
            // callback. Without a handler, the raw distance goes to sendWheel on the matching axis
            // with its sign kept, so the sign of distanceY, not the UP/DOWN case, decides the
            // wheel direction.
            switch(direction) {
                case UP:
                    if(hasHandler) sendVerticalScroll(false);
                    else InputHelper.sendWheel(0, (int)distanceY);
                    break;

                case DOWN:
                    if(hasHandler) sendVerticalScroll(true);
                    else InputHelper.sendWheel(0, (int)distanceY);
                    break;

                case LEFT:
                    if(hasHandler) sendHorizontalScroll(false);
                    else InputHelper.sendWheel((int)distanceX, 0);
                    break;

                case RIGHT:
                    if(hasHandler) sendHorizontalScroll(true);
                    else InputHelper.sendWheel((int)distanceX, 0);
                    break;
            }
        }

        @Override
        public void onScrollStart(MotionEvent e) {
        }

        @Override
        public void onScrollEnd(MotionEvent e) {
        }
    }

    /*** PAN EVENT LISTENER ***/
    private  class  CanvasPanListener implements TouchGestureDetector.PanListener {
        @Override
        public void onPan(MotionEvent e, float distanceX, float distanceY) {
            // Distances are negated before panBy, so the canvas moves opposite to the scroll
            // distance the detector reports.
            canvas.panBy(-distanceX, -distanceY);
        }

        @Override
        public void onPanEnd(MotionEvent e) {

        }
    }

    /**
     * Each handler owns one instance of each listener, and registerListeners passes these same
     * instances to the host on every call.
     */
    private ContextHost.ContextListener touchListener=new TouchEventListener();
    private ContextHost.ContextTapListener tapListener=new TapListener();
    private TouchGestureDetector.ZoomListener scaleListener=new ZoomListener();
    private TouchGestureDetector.ScrollListener flingListener=new FlingListener();
    private TouchGestureDetector.PanListener panListener=new CanvasPanListener();
    public void registerListeners(ContextHost contextHost){
        contextHost.addTouchListener(touchListener);
        contextHost.addTapListener(tapListener);
        contextHost.addScaleListener(scaleListener);
        contextHost.addFlingListener(flingListener);
        contextHost.addPanListener(panListener);
    }

}
