/*
 * A horizontally scrolling adapter view that keeps as children only the items overlapping its
 * width and recycles the rest. Each onLayout moves the content from currentX to the target nextX.
 * It clamps the target to minX..maxX, drops children pushed off either edge into recycledViews,
 * fills gaps on both sides from the adapter, and then lays the children out from displayOffset.
 * firstIndex is the adapter position just left of the first child, and lastIndex the one just
 * right of the last child. When dataChanged is set, the next layout rebuilds every child at the
 * old scroll position.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.utils.InputHelper;

public class HorizontalListView extends AdapterView<BaseAdapter> {
    static final Logger log = LoggerFactory.getLogger("ST-Xpad");

    public interface OnAuxiliaryStateChangeListener {
        void onAuxiliaryStateChanged(int mask);
    }

    /**
     * Supplies the in-flight scroll position, which onLayout reads on each pass while a scroll
     * runs.
     */
    final Scroller scroller = new Scroller(getContext());
    /**
     * Views removed off-screen are handed back to the adapter as convertView; poll returns null
     * when the queue is empty, so the adapter must create a new view.
     */
    Queue<View> recycledViews = new LinkedList<View>();
    BaseAdapter adapter;

    /**
     * Largest scroll offset; it stays at MAX_VALUE until the last adapter item has been added, so
     * scrolling right is unbounded until the end is known.
     */
    int maxX = Integer.MAX_VALUE;
    int minX = 0;

    int firstIndex = -1;

    private int lastIndex = -1;

    private int selectedIndex = -1;

    /**
     * The difference between currentX and nextX is the pixel shift applied to the children in one
     * layout pass.
     */
    int nextX;
    private int currentX;

    /**
     * Left edge of the first child in view coordinates; it is negative while that child is partly
     * scrolled off the left.
     */
    private int displayOffset = 0;

    private OnAuxiliaryStateChangeListener auxiliaryListener;

    /* last state reported to the auxiliary listener, so that it is
       only notified when the state changes */
    private int lastAuxiliaryState;

    private final GestureDetector.OnGestureListener gestureListener = new HorizontalListGestureListener(this);

    private final DataSetObserver dataObserver = new AdapterDataObserver(this);
    private final GestureDetector gestureDetector;

    boolean dataChanged = false;

    /**
     * Set when a scroll to selectedIndex is wanted but may not be possible yet; onLayout retries
     * it once the scroller is idle.
     */
    private boolean scrollToSelectionPending = false;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        log.trace("HorizontalListView::constructor");
        gestureDetector = new GestureDetector(context, gestureListener);
        resetState();
    }

    @Override
    public View getSelectedView() {
        if (selectedIndex >= 0)
            // child i shows position firstIndex + 1 + i
            return getChildAt(selectedIndex-firstIndex-1);
        else
            return null;
    }

    /**
     * Returns to the unscrolled state with no items shown: lastIndex 0 makes the next fillRight
     * start at adapter position 0, and firstIndex -1 means nothing lies to the left.
     */
    private void resetState() {
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        minX = 0;
        firstIndex = -1;
        lastIndex = 0;
        displayOffset = 0;
        lastAuxiliaryState = 0;
    }

    /**
     * Bit 1 is set while an item lies left of those shown, and bit 2 while one lies right; with 10
     * items and positions 3..6 shown, firstIndex is 2 and lastIndex 7, giving mask 3.
     */
    private void updateAuxiliaryState() {
        if (auxiliaryListener == null) {
            return;
        }
        int auxState = 0;
        if (firstIndex >= 0) {
            auxState |= 1;
        }
        if (lastIndex < adapter.getCount()) {
            auxState |= 2;
        }
        if (lastAuxiliaryState != auxState) {
            lastAuxiliaryState = auxState;
            auxiliaryListener.onAuxiliaryStateChanged(auxState);
        }
    }

    /**
     * Fills right from the last child's right edge and left from the first child's left edge; with
     * no children both start at 0.
     */
    private void fillBothSides(int delta) {
        View lastChild = getChildAt(getChildCount()-1);
        int right = (lastChild != null) ? lastChild.getRight() : 0;
        fillRight(right, delta);

        View firstChild = getChildAt(0);
        int left = (firstChild != null) ? firstChild.getLeft() : 0;
        fillLeft(left, delta);
    }

    /**
     * Edges are tested after the pending shift. A first child whose right edge would be at or left
     * of 0 is dropped, and its width is added to displayOffset so the next child keeps its place.
     * A last child whose left edge would reach the width is dropped and lastIndex steps back.
     */
    private void removeOffscreenViews(int delta) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + delta <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycledViews.offer(child);
            removeViewInLayout(child);
            firstIndex += 1;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount()-1);
        while (child != null && child.getLeft() + delta >= getWidth()) {
            recycledViews.offer(child);
            removeViewInLayout(child);
            lastIndex -= 1;
            child = getChildAt(getChildCount()-1);
        }
    }

    /**
     * Children are laid out in sequence from the updated displayOffset rather than each being
     * moved by delta; each child's right padding is added as the gap to the next.
     */
    private void shiftChildren(int delta) {
        if (getChildCount() > 0) {
            displayOffset += delta;
            int childOffset = displayOffset;
            for (int x=0; x<getChildCount(); ++x) {
                View child = getChildAt(x);
                int childWidth = child.getMeasuredWidth();
                child.layout(childOffset, 0, childOffset+childWidth, child.getMeasuredHeight());
                childOffset += childWidth+child.getPaddingRight();
            }
        }
    }

    /**
     * Appends adapter views until the right edge, after the shift, passes the view's width or the
     * adapter runs out.
     */
    private void fillRight(int right, int delta) {
        while (adapter != null && right + delta < getWidth() && lastIndex < adapter.getCount()) {
            View newChild = adapter.getView(lastIndex, recycledViews.poll(), this);
            addAndMeasureChild(newChild, -1);
            right += newChild.getMeasuredWidth();

            // Adding the last item fixes maxX from its right edge: currentX 0 and right 900 in a
            // 600-wide view give maxX 300; a list shorter than the view gives a negative value,
            // which is clamped to 0.
            if (lastIndex == adapter.getCount()-1) {
                maxX = currentX + right - getWidth();
            }

            if (maxX < 0) {
                maxX = 0;
            }
            lastIndex += 1;
        }
    }

    /**
     * Prepends views from firstIndex downward while the left edge after the shift is still inside
     * the view, moving displayOffset left by each width so the new child is placed before the old
     * first one.
     */
    private void fillLeft(int left, int delta) {
        while (left+delta > 0 && firstIndex >= 0) {
            View newChild = adapter.getView(firstIndex, recycledViews.poll(), this);
            addAndMeasureChild(newChild, 0);
            left -= newChild.getMeasuredWidth();
            firstIndex -= 1;
            displayOffset -= newChild.getMeasuredWidth();
        }
    }

    /**
     * viewPos -1 appends and 0 prepends; each child is measured at most as wide and as tall as
     * this view.
     */
    void addAndMeasureChild(final View child, int viewPos) {
        addViewInLayout(child, viewPos, child.getLayoutParams(), true);
        final int itemWidth = getWidth();
        child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int xDelta;
        // After a data change all children are discarded, but the scroll position survives because
        // the old currentX becomes the target from the reset 0.
        if (dataChanged) {
            int oldCurrentX = currentX;
            resetState();
            removeAllViewsInLayout();
            nextX = oldCurrentX;
            dataChanged = false;
        }

        if (scroller.computeScrollOffset()) {
            int scrollx = scroller.getCurrX();
            nextX = scrollx;
        }
        // Hitting either bound stops the scroller, so the scroll ends there.
        if (nextX <= minX) {
            nextX = minX;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }

        // Positive xDelta moves the content right and negative moves it left; currentX 100 and
        // nextX 160 give -60.
        xDelta = currentX - nextX;
        log.trace("HorizontalListView::onLayout mCurrentX:"+currentX+" mNextX:"+nextX+" dx:"+xDelta+" mMinX:"+minX+" mMaxX:"+maxX);
        removeOffscreenViews(xDelta);
        fillBothSides(xDelta);
        shiftChildren(xDelta);

        updateAuxiliaryState();

        currentX = nextX;

        // While the scroller still runs, a LayoutRequestRunnable is posted for a later pass; a
        // pending selection scroll is tried only once the scroller has finished.
        if (!scroller.isFinished()) {
          post(new LayoutRequestRunnable(this));
        } else if (scrollToSelectionPending) {
          scrollToSelectedItem();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from the tallest visible child, each measured with this view's own specs;
        // width is left to the superclass.
        int maxMeasuredHeight = 0;
        for (int x = 0; x<getChildCount(); ++x) {
            View view = getChildAt(x);
            if (view.getVisibility()!=GONE) {
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                maxMeasuredHeight = Math.max(view.getMeasuredHeight(), maxMeasuredHeight);
            }
        }

        setMinimumHeight(maxMeasuredHeight);

        // The mode read here is the height spec's. Under EXACTLY the given height wins; otherwise
        // the child-derived height is used, limited by an AT_MOST bound, with the state bits
        // masked off.
        int widthMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        maxMeasuredHeight = resolveSizeAndState(maxMeasuredHeight, heightMeasureSpec,0);

        if (widthMeasureMode != MeasureSpec.EXACTLY) {
            maxMeasuredHeight &= MEASURED_SIZE_MASK;
        } else {
            maxMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxMeasuredHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        log.trace("HorizontalListView::onTouchEvent action:"+InputHelper.actionToString(ev));
        // Every event goes to both the detector and AdapterView's own handling, and it counts as
        // handled if either one handles it.
        boolean handleEvent = gestureDetector.onTouchEvent(ev);
        log.trace("HorizontalListView::onTouchEvent handled1:"+handleEvent);
        handleEvent |= super.onTouchEvent(ev);
        log.trace("HorizontalListView::onTouchEvent handled2:"+handleEvent);
        return handleEvent;
    }

    public void setOnAuxiliaryStateChangeListener(OnAuxiliaryStateChangeListener listener) {
        auxiliaryListener = listener;
        // The current state is reported at once, but only if it differs from the last one
        // reported.
        updateAuxiliaryState();
    }

    final void reset() {
        log.trace("HorizontalListView::reset");
        resetState();
        removeAllViewsInLayout();
        // This view measures its height from its children, which come back only in the next
        // layout; scrolling to the selection after it lays them out again at their height.
        scrollToSelectionPending = true;
        requestLayout();
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        log.trace("HorizontalListView::setAdapter");
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        // Recycled views belong to the old adapter, so they are cleared before the new adapter is
        // used.
        recycledViews.clear();

        this.adapter = adapter;
        if (this.adapter != null) {
            // Adapters without stable ids are rejected; a null adapter only detaches the old one.
            if (!this.adapter.hasStableIds()) {
                throw new IllegalArgumentException("requires stable list item id");
            }
            this.adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    @Override
    public void setSelection(int position) {
        log.trace("HorizontalListView::setSelection position:"+position);
        selectedIndex = position;
        scrollToSelectionPending = true;
        // If no child has been measured yet, the scroll stays pending and onLayout carries it out
        // later.
        scrollToSelectedItem();
    }

    /**
     * Assumes every item has the first child's width. selectedIndex 5 with width 100 gives target
     * 400, which leaves one item at the left edge before the selection. The scroll starts at nextX
     * but its distance is measured from currentX.
     */
    public void scrollToSelectedItem() {
        View childView = getChildAt(0);
        if (childView == null) {
            log.trace("HorizontalListView::scrollToSelectedItem no child");
            return;
        }
        int childWidth = childView.getMeasuredWidth();
        if (childWidth == 0) {
            log.trace("HorizontalListView::scrollToSelectedItem unknow width");
            return;
        }
        int scrollTo = (selectedIndex-1)*childWidth;
        // Any running fling is stopped so this scroll replaces it; the pending flag is cleared
        // only here, after a scroll has actually started.
        scroller.forceFinished(true);
        scroller.startScroll(nextX, 0, scrollTo-currentX, 0);
        scrollToSelectionPending = false;
        post(new LayoutRequestTask(this));
        log.trace("HorizontalListView::scrollToSelectedItem mSelectedViewIndex:"+selectedIndex+" scrollTo:"+scrollTo);
    }
}
