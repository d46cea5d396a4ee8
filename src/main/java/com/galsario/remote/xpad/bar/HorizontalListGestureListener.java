/*
 * Turns gestures on the horizontal list into scrolling and item events. A down stops any running
 * fling, a drag shifts the shared nextX offset, and a fling starts the list's scroller bounded by
 * minX and maxX, each followed by a layout request. Taps and long presses are hit-tested against
 * the visible children in screen coordinates and reported with an adapter position.
 */
package com.galsario.remote.xpad.bar;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

class HorizontalListGestureListener extends GestureDetector.SimpleOnGestureListener {
    final HorizontalListView listView;

    HorizontalListGestureListener(HorizontalListView listView) {
        this.listView = listView;
    }

    /**
     * Compares raw screen coordinates with the child's on-screen bounds, so the test holds however
     * the list is offset. Rect.contains excludes the right and bottom edges.
     */
    private boolean isChildHit(MotionEvent e, View child) {
        Rect r = new Rect();
        int[] xy = new int[2];
        child.getLocationOnScreen(xy);
        final int left = xy[0];
        final int right = left + child.getWidth();
        final int top = xy[1];
        final int bottom = top + child.getHeight();

        r.set(left, top, right, bottom);

        return r.contains((int)e.getRawX(), (int)e.getRawY());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        HorizontalListView.log.trace("HorizontalListView::OnGestureListener::onDown");
        // Stopping an active fling on touch down halts the list where the finger lands.
        if (!listView.scroller.isFinished()) {
            listView.scroller.forceFinished(true);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, float distanceY) {
        HorizontalListView.log.trace("HorizontalListView::OnGestureListener::onScroll distanceX:" + distanceX);
        // distanceX is the finger movement since the last callback and is positive when dragging
        // left, so nextX grows. For example, a 12.7 px drag adds 12, because the cast truncates.
        listView.nextX += (int) distanceX;
        listView.requestLayout();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The velocity is negated so that a leftward swipe, which has negative velocity, raises
        // nextX. The scroller then animates from nextX and clamps its end between minX and maxX.
        listView.scroller.fling(listView.nextX, 0, (int)-velocityX, 0, listView.minX, listView.maxX, 0, 0);

        HorizontalListView.log.trace("HorizontalListView::OnGestureListener::onFling"
                + " mNextX:" + listView.nextX
                + " velocityX:" + velocityX
                + " mMinX:" + listView.minX
                + " mMaxX:" + listView.maxX);
        listView.requestLayout();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        HorizontalListView.log.trace("HorizontalListView::OnGestureListener::onLongPress");
        final int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (isChildHit(e, child)) {
                AdapterView.OnItemLongClickListener listener = listView.getOnItemLongClickListener();
                if (listener != null) {
                    // Child i is reported as adapter position firstIndex + 1 + i. For example,
                    // firstIndex 2 and the third child (i = 2) give position 5.
                    listener.onItemLongClick(listView, child, listView.firstIndex + 1 + i,
                            listView.adapter.getItemId(listView.firstIndex + 1 + i));
                }
                break;
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        HorizontalListView.log.trace("HorizontalListView::OnGestureListener::onSingleTapConfirmed");
        final int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (isChildHit(e, child)) {
                listView.performItemClick(child, listView.firstIndex + 1 + i,
                        listView.adapter.getItemId(listView.firstIndex + 1 + i));
                break;
            }
        }
        return true;
    }
}
