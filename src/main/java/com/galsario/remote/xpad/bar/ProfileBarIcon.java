/*
 * Builds a floating, draggable toolbar inside a RelativeLayout. It inflates the toolbar, adds it
 * at the top-left, and stacks a full-size DragTargetView in the container to receive drag events.
 * The all-keys, browse-profiles and exit buttons post empty messages to the shared handler on a
 * tap and call startDrag on a long press. During a drag, DragTargetView passes each clamped
 * location to IconPositionListener, which moves the toolbar; at drag end it saves the point as
 * fractions of its size, and PositionRestorer reapplies that point after size changes.
 */
package com.galsario.remote.xpad.bar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.session.SizeObserverableLinearLayout;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileBarIcon {
    static final Logger log = LoggerFactory.getLogger("ST-View");

    /**
     * Keys for the saved position, stored as fractions of the drag target's width and height.
     */
    final static String PREF_POSITION_HORIZONTAL = "PROFILE_BAR_ICON_POSITION_HORIZONTAL";
    final static String PREF_POSITION_VERTICAL = "PROFILE_BAR_ICON_POSITION_VERTICAL";

    final Context context;
    private final RelativeLayout container;

    DragTargetView dragTarget;
    /*package*/ SizeObserverableLinearLayout toolbar;

    /**
     * Receives the buttons' empty messages; release sets it to null.
     */
    Handler handler;

    private OnPositionChangeListener positionListener = new IconPositionListener(this);

    class DragTargetView extends View {
        OnPositionChangeListener positionListener;

        private boolean dragging = false;
        private int viewWidth;
        private int viewHeight;

        private int boundaryWidth;
        private int boundaryHeight;

        /**
         * Last clamped drag location, -1 until one is recorded; a drag from another source resets
         * both coordinates to -1.
         */
        private float bitmapX = -1.0f;

        private float bitmapY = -1.0f;

        private Paint fillPaint = new Paint();
        private Rect clipRect = new Rect();

        private Runnable restoreRunnable = new PositionRestorer(this);

        public DragTargetView(Context context, Bitmap toolbarIcon) {
            super(context);
            // Fill color for the band drawn while dragging.
            fillPaint.setColor(0x88FF6C00);
        }

        @Override
        public boolean onDragEvent(DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    log.trace("ACTION_DRAG_STARTED x:"+event.getX()+" y:"+event.getY());
                    Object localState = event.getLocalState();
                    // Only drags whose local state is this ProfileBarIcon, as startDrag passes it,
                    // are accepted; returning false declines the rest of any other drag.
                    if (!ProfileBarIcon.this.equals(localState)) {
                        log.trace("ignore");
                        bitmapX = -1.0f;
                        bitmapY = -1.0f;
                        return false;
                    }
                    dragging = true;
                    invalidate();
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Each location is clamped and forwarded so the toolbar follows the finger,
                    // and the clamped point is kept for saving at the end.
                    PointF adjusted = clampToBoundary(event.getX(), event.getY());
                    if( positionListener != null ) {
                        positionListener.onPositionChanged((int) adjusted.x, (int) adjusted.y);
                    }
                    bitmapX = adjusted.x;
                    bitmapY = adjusted.y;
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    log.trace("ACTION_DROP x:"+event.getX()+" y:"+event.getY());
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    log.trace("ACTION_DRAG_ENDED");
                    dragging = false;
                    invalidate();
                    log.trace("mBitmapX:"+bitmapX+" mBitmapY:"+bitmapY);
                    // nothing to save when no drag location was recorded
                    if( bitmapX < 0.0f && bitmapY < 0.0f ) {
                       break;
                    }
                    // Saved as fractions: a drop at (300, 450) on a 600x900 view stores 0.5 and
                    // 0.5, which PositionRestorer scales back by the current size.
                    SharedPreferences prefs = AppConfig.getPreferences(getContext());
                    prefs.edit()
                            .putFloat(PREF_POSITION_HORIZONTAL, bitmapX/getWidth())
                            .putFloat(PREF_POSITION_VERTICAL, bitmapY/getHeight())
                            .commit();
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if( dragging ) {
                // The band spans the full canvas width and viewHeight, which setBoundary supplies.
                clipRect.set(0, 0, canvas.getWidth(), viewHeight);
                canvas.drawRect(clipRect, fillPaint);
            }
            super.onDraw(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A new size changes what the saved fractions map to, so the toolbar is repositioned
            // in a later pass of the message loop.
            schedulePositionRestore();
            super.onSizeChanged(w, h, oldw, oldh);
        }

        public void schedulePositionRestore() {
            post(restoreRunnable);
        }

        /**
         * Stores the given size and derives the clamp limits from it: width 400 and height 100
         * give boundaryWidth 200 and boundaryHeight 50.
         */
        public void setBoundary(int boundaryWidth, int boundaryHeight) {
            this.viewWidth = boundaryWidth;
            this.viewHeight = boundaryHeight;
            this.boundaryWidth = this.viewWidth - boundaryWidth / 2;
            this.boundaryHeight = this.viewHeight - boundaryHeight / 2;
            log.trace("mBoundaryWidth:"+this.boundaryWidth+" mBoundaryHeight:"+this.boundaryHeight);
            schedulePositionRestore();
        }

        public void setPositionListener(OnPositionChangeListener listener) {
            this.positionListener = listener;
        }

        /**
         * Only y is limited: with boundaryHeight 50, a y of 80 becomes 50. x passes through
         * unchanged.
         */
        PointF clampToBoundary(float x, float y) {
            PointF point = new PointF(x, y);
            if( Math.abs(y) > boundaryHeight ) {
                point.y = this.boundaryHeight;
            }
            return point;
        }
    }

    public interface OnPositionChangeListener {
        void onPositionChanged(int x, int y);
    }

    public ProfileBarIcon(Context context, RelativeLayout container, Handler handler) {
        log.trace("ProfileBarIcon::constructor");
        this.context = context;
        this.container = container;
        this.handler = handler;

        // context must be an Activity, because its layout inflater is used.
        toolbar = (SizeObserverableLinearLayout)((Activity)context).getLayoutInflater().inflate(R.layout.xpad_profile_icon, null);
        toolbar.setOnSizeChangeListener(new ControlPanelSizeListener(this));

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The toolbar is added before the drag target, so the target sits above it in the
        // container's z-order.
        container.addView(toolbar, params1);

        // No bitmap is passed; the constructor does not use it.
        dragTarget = new DragTargetView(context, null);
        dragTarget.setPositionListener(positionListener);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(dragTarget, params2);

        toolbar.setOnTouchListener(new ControlPanelTouchListener(this));

        View toolbar_indicator = toolbar.findViewById(R.id.xpad_toolbar_indicator);
        toolbar_indicator.setOnTouchListener(new ControlPanelTapTouchListener(this));

        View allkeys_btn = toolbar.findViewById(R.id.xpad_toolbar_allkeys);
        allkeys_btn.setOnTouchListener(new AllKeysTouchListener(this));

        View profiles_btn = toolbar.findViewById(R.id.xpad_toolbar_browseprofiles);
        profiles_btn.setOnTouchListener(new BrowseProfilesTouchListener(this));

        View exit_btn = toolbar.findViewById(R.id.xpad_toolbar_exit);
        exit_btn.setOnTouchListener(new ExitTouchListener(this));
    }

    /**
     * Passes this object as the drag's local state, which DragTargetView checks before accepting
     * the drag, and uses the toolbar itself as the drag shadow. Below Honeycomb only a log line is
     * written.
     */
    @SuppressWarnings("deprecation")
    public void startDrag() {
        log.trace("ProfileBarIcon::doStartDrag");
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            toolbar.startDrag(null, new View.DragShadowBuilder(toolbar), this, 0);
        } else {
            log.info("ProfileBarIcon::doStartDrag drag not supported");
        }
    }

    public int getToolbarHeight() {
        // Anything other than VISIBLE counts as height 0.
        return (toolbar.getVisibility() == View.VISIBLE)?toolbar.getHeight():0;
    }

    /**
     * Removes both views from the container and drops the handler reference.
     */
    public void release() {
        container.removeView(toolbar);
        container.removeView(dragTarget);
        handler = null;
    }

    /**
     * Scales the toolbar's left margin by the new width over the old container width: margin 300,
     * old width 1280 and a new width of 800 in pixels give 187. Below Honeycomb MR2 the
     * container's height-to-width ratio is used instead. The top margin is left unchanged.
     */
    public void onRotation(Configuration newConfig) {
        log.trace("ProfileBarIcon::onRotation");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        int prevX = params.leftMargin;
        float scale = (float)container.getHeight()/(float)container.getWidth();
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ) {
            scale = (float)DisplayUtils.dpToPx(toolbar.getContext(), newConfig.screenWidthDp)/(float)container.getWidth();
        }
        params.leftMargin = (int) (prevX * scale);
        toolbar.setLayoutParams(params);
    }

    public void setToolbarVisibility(int visibility) {
        log.trace("visibility:"+visibility);
        toolbar.setVisibility(visibility);
        if( visibility == View.VISIBLE ) {
            // Showing the toolbar also raises it above the drag target, which was added after it.
            toolbar.bringToFront();
        }
    }

    public View findToolbarView(int id) {
        // Returns null when there is no toolbar.
        if( toolbar != null ) {
            return toolbar.findViewById(id);
        } else {
            return null;
        }
    }
}
