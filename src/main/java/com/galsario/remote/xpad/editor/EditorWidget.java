/*
 * Wraps one live gamepad widget so it can be moved and configured inside the editor instead of
 * operated. createView builds the real widget, puts it inside a frame that takes every touch, and
 * draws an editor border over it. Touches go through a GestureDetector. A down press records where
 * the widget was grabbed, a scroll starts a platform drag, and a long press asks the editor to
 * open the widget's settings. The grab point is shared by the drag shadow and by updatePosition,
 * so the widget lands under the finger where it was picked up, clamped to the parent and snapped
 * to the editor's grid.
 */
package com.galsario.remote.xpad.editor;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.galsario.remote.xpad.BaseWidget;
import com.galsario.remote.xpad.GamepadHost;
import com.galsario.remote.xpad.GamepadUtil;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorWidget extends BaseWidget<FrameLayout, WidgetInfo> {

    private final XpadEditor                editor;
    private final FrameLayout.LayoutParams fillParams     = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                                         LayoutParams.MATCH_PARENT);

    /**
     * The live widget inside the frame; layout calls are passed on to it, so it must exist before
     * layout is called.
     */
    private BaseWidget<?, ?>                widgetView;

    private final OnGestureListener        gestureListener = new WidgetGestureListener();

    /**
     * Touch point inside the widget from the last down event; it is null until the first touch.
     */
    private PointF                         dragOffset;

    /**
     * Created in createView, so onTouch depends on the view having been created first.
     */
    private GestureDetector                gestureDetector;

    private final static Logger            logger          = LoggerFactory.getLogger("ST-Xpad");

    public EditorWidget(XpadEditor editor, RelativeLayout parent) {
        this.editor = editor;
    }

    /**
     * Converts a drop point into margins: the grab offset is subtracted, the result is clamped and
     * then snapped. Example with offset 10 and snap 60: x 275 gives 265 and then 265/60*60 = 240.
     * Snapping after clamping only rounds non-negative margins down, so a clamped value stays
     * inside the bounds.
     */
    private void updatePosition(float x, float y) {
        logger.trace("EditorWidget::onPositionUpdate x:" + x + " y:" + y);
        FrameLayout widgetView = getView();

        View parent = ((View) widgetView.getParent());
        RelativeLayout.LayoutParams p = (LayoutParams) widgetView.getLayoutParams();

        if (dragOffset != null) {
            x -= dragOffset.x;
            y -= dragOffset.y;
        }

        p.leftMargin = (int) x;
        p.topMargin = (int) y;

        clampToParent(p, parent);

        int gsize = editor.getSnapSize();

        // A snap size of zero turns snapping off and avoids dividing by zero.
        if (gsize != 0) {
            p.leftMargin = p.leftMargin / gsize * gsize;
            p.topMargin = p.topMargin / gsize * gsize;
        }
        widgetView.setLayoutParams(p);
        applyPosition(p);

    }

    public void hideView() {
        getView().setVisibility(View.GONE);
    }

    public void applyLayout() {
        applyPosition((LayoutParams) getView().getLayoutParams());
    }

    @Override
    protected void onAttached() {
    }

    @Override
    protected void onDetached() {

    }

    @Override
    protected void onDestroy() {
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Positions the widget before making it visible, so it never appears at its old place.
     */
    public void placeAt(float x, float y) {
        updatePosition(x, y);
        getView().setVisibility(View.VISIBLE);
    }

    /**
     * Drag shadow whose touch point is the grab offset, so the shadow sits under the finger the
     * same way the dropped widget will.
     */
    private class WidgetShadowBuilder extends View.DragShadowBuilder {

        public WidgetShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);

            if (dragOffset != null) {
                outShadowTouchPoint.set((int) dragOffset.x, (int) dragOffset.y);
            }
        }
    }

    private class WidgetGestureListener implements OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Stores the grab point for the shadow and for updatePosition. Returning true keeps
            // the detector receiving the rest of the gesture.
            dragOffset = new PointF(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            logger.trace("WidgetGestureListener::onLongPress");
            // Long press opens this widget's settings dialog through the editor.
            editor.editWidget(EditorWidget.this);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            FrameLayout widgetView = getView();
            ClipData data = null;
            // Any scroll starts a drag that carries this EditorWidget as local state, so drag
            // listeners can tell which widget is moving. No clip data is passed.
            widgetView.startDrag(data, new WidgetShadowBuilder(widgetView), EditorWidget.this, 0);

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * Builds the editor frame around a newly created live widget; the gesture detector is created
     * here too, so touch handling only works once the view exists.
     */
    @Override
    protected FrameLayout createView(WidgetInfo info) {
        GamepadHost gamepadHost = getHost();
        gestureDetector = new GestureDetector(gamepadHost.getContext(), gestureListener);

        // Create the source widget view
        widgetView = (BaseWidget<?, ?>) GamepadUtil.createWidget(gamepadHost, info);

        // Wrap it with an border overlay
        FrameLayout frame = new TouchInterceptLayout(gamepadHost.getContext());
        frame.setForeground(gamepadHost.getContext()
                                       .getResources()
                                       .getDrawable(R.drawable.gamepad_editor_widget_border));
        frame.addView(widgetView.getView(), fillParams);
        return frame;
    }

    @Override
    public void layout(LayoutParams params) {
        // Sizing is delegated to the inner widget, which fills the params used for the frame.
        widgetView.layout(params);
    }

    /**
     * clamp layout to be values with in its parent view's bound
     */
    public void clampToParent(LayoutParams params, View parent) {
        params.leftMargin = layoutWidth(params.leftMargin, 0, parent.getWidth() - params.width);
        params.topMargin = layoutWidth(params.topMargin, 0, parent.getHeight() - params.height);
    }

    /**
     * Show or hide border 
     */
    public void setBorderVisible(boolean v) {
        // Used by captureThumbnail to hide the border while the layout is drawn into a bitmap.
        Resources res = getHost().getContext().getResources();
        getView().setForeground(v ? res.getDrawable(R.drawable.gamepad_editor_widget_border) : null);
    }

    /**
     * Checks min before max, so when max is below min a position under min returns min and any
     * other position above max returns max.
     */
    static int layoutWidth(int pos, int min, int max) {
        if (pos < min) {
            return min;
        }

        if (pos > max) {
            return max;
        }

        return pos;
    }

    // Intercept all the touch event by self
    private static final class TouchInterceptLayout extends FrameLayout {
        public TouchInterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
