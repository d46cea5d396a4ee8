/*
 * Lets the user drag the minimized whiteboard toolbar sideways across the whiteboard's root view
 * and remembers where it was left. A long press on the toolbar or on any of its direct children
 * starts a platform drag. The drag listener on the root view then follows the pointer by rewriting
 * the toolbar's left margin and shows a highlighted band through the shadow view while the drag
 * runs. When the drag ends, the spot is saved to shared preferences as a fraction of the free
 * width, so applyToolbarPosition can place the toolbar again after the screen width changes.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinimizedToolbar {
    private static final Logger LOG = LoggerFactory.getLogger("ST-WB");

    private ViewGroup toolbarView;
    private WhiteboardContext whiteboard;
    private ViewGroup parentView;
    private Context context;
    private ShadowView shadowView;
    private SharedPreferences prefs;

    /**
     * Overlay that paints a filled rectangle over the area given to setArea, and only while
     * highlighted is true. Callers must call invalidate after changing either value so that onDraw
     * runs again.
     */
    static class ShadowView extends View {
        private Paint paint;
        private boolean highlighted;
        private Rect area;

        public ShadowView(Context context) {
            super(context);
            paint = new Paint();
            paint.setColor(0x88FF6C00);
            highlighted = false;
            // Starts empty, so nothing is drawn until setArea is called.
            area = new Rect();
        }

        public void setArea(int width, int height) {
            area.set(0, 0, width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (highlighted)
                canvas.drawRect(area, paint);
        }

        public void setHighlighted(boolean flag) {
            highlighted = flag;
        }
    }

    class ToolbarDragListener implements View.OnDragListener {
        /**
         * Centres the toolbar on the drag x, then clamps it so the toolbar stays inside the
         * parent. With parent 1000 and toolbar 200, a drag at x=950 gives 850, clamped to 800; a
         * drag at x=50 gives -50, clamped to 0.
         */
        private int computeDropX(DragEvent event) {
            int dropX = (int) event.getX() - toolbarView.getWidth() / 2;

            if (dropX > parentView.getWidth() - toolbarView.getWidth()) {
                dropX = parentView.getWidth() - toolbarView.getWidth();
            } else if (dropX < 0) {
                dropX = 0;
            }
            return dropX;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                LOG.trace("WBMinimizeToolBar::DragListener::onDrag() ACTION_DRAG_STARTED");
                // The whiteboard is told first, before the highlight and margin change.
                whiteboard.onToolbarDragStarted();
                shadowView.setHighlighted(true);
                // The band spans the parent's full width and the toolbar's height. It is sized
                // here rather than in the constructor, where the views may not yet be laid out and
                // can report a size of zero.
                shadowView.setArea(parentView.getWidth(), toolbarView.getHeight());
                shadowView.invalidate();

                // The toolbar jumps under the pointer at the start of the drag instead of waiting
                // for the first location event.
                setToolbarLeftMargin(computeDropX(event));
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                LOG.trace("WBMinimizeToolBar::DragListener::onDrag() ACTION_DRAG_ENTERED");
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                LOG.trace("WBMinimizeToolBar::DragListener::onDrag() ACTION_DRAG_EXITED");
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                LOG.trace("WBMinimizeToolBar::DragListener::onDrag() ACTION_DRAG_LOCATION");
                setToolbarLeftMargin(computeDropX(event));
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                LOG.trace("WBMinimizeToolBar::DragListener::onDrag() ACTION_DRAG_ENDED");
                shadowView.setHighlighted(false);

                // Saves whatever margin the last DRAG_LOCATION event left.
                saveToolbarPosition();
                shadowView.invalidate();
                break;
            default:
                break;
            }
            // Returning true for every action, including DRAG_STARTED, keeps the root view
            // receiving the rest of the drag's events.
            return true;
        }
    }

    class ToolbarLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // No clip data or local state is passed, and the shadow shows the whole toolbar even
            // when a child was the view pressed. Returning true consumes the long click.
            toolbarView.startDrag(null, new View.DragShadowBuilder(toolbarView), null, 0);
            return true;
        }
    }

    /**
     * The whiteboard's layout must already be inflated. The constructor finds the toolbar by id,
     * puts the drag listener and the shadow overlay on the whiteboard's root view, and reads the
     * paint-state preferences that hold the saved position.
     */
    public MinimizedToolbar(WhiteboardContext whiteboardContext) {
        whiteboard = whiteboardContext;

        toolbarView = (ViewGroup) whiteboard.findViewById(R.id.wb_minimized_toolbar);

        View.OnLongClickListener longcliker = new ToolbarLongClickListener();
        int childCount = toolbarView.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = toolbarView.getChildAt(i);
            view.setOnLongClickListener(longcliker);
        }
        // The same listener instance is shared by the toolbar and each of its direct children.
        toolbarView.setOnLongClickListener(longcliker);

        parentView = (ViewGroup) whiteboard.getRootView();
        parentView.setOnDragListener(new ToolbarDragListener());

        context = parentView.getContext();

        shadowView = new ShadowView(parentView.getContext().getApplicationContext());
        // Added as the last child, so in the default drawing order it draws above the earlier
        // children.
        parentView.addView(shadowView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        prefs = whiteboard.getPaintStatePrefs();
    }

    /**
     * Assumes the toolbar's layout params are FrameLayout params. Setting them again is what makes
     * the new margin take effect.
     */
    private void setToolbarLeftMargin(int x) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarView.getLayoutParams();
        params.leftMargin = x;
        toolbarView.setLayoutParams(params);
    }

    /**
     * Turns the fraction saved under "last_position" back into pixels for the given width; with
     * nothing saved the fraction is 0, which puts the toolbar at the far left. For example,
     * fraction 0.5 with width 1000 and toolbar 200 gives 400. The clamp caps the margin at the
     * free width if the fraction is above 1.
     */
    private int computeLeftMargin(int parentWidth) {
        float position = prefs.getFloat("last_position", 0);
        int margin = (int) (position * (parentWidth - toolbarView.getWidth()));
        if (margin > parentWidth - toolbarView.getWidth())
            margin = parentWidth - toolbarView.getWidth();
        return margin;
    }

    /**
     * The new screen width in dp is converted to pixels and used instead of the parent's measured
     * width.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        int width = newConfig.screenWidthDp;
        applyToolbarPosition(DisplayUtils.dpToPx(context, width));
    }

    /**
     * Saves the margin as a fraction of the room beside the toolbar; margin 400 with parent 1000
     * and toolbar 200 gives 0.5. commit writes synchronously.
     */
    private void saveToolbarPosition() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarView.getLayoutParams();
        float position = params.leftMargin
                / ((float) (parentView.getWidth() - toolbarView.getWidth()));
        prefs.edit().putFloat("last_position", position).commit();
    }

    /**
     * Places the toolbar for a given width in pixels, using the fraction saved by a previous drag.
     */
    protected void applyToolbarPosition(int width) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarView.getLayoutParams();
        params.leftMargin = computeLeftMargin(width);
        toolbarView.setLayoutParams(params);
    }

}
