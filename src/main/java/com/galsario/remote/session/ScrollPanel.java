/*
 * Horizontal LinearLayout that can give its children equal widths and that shows previous/next
 * indicators and shadows depending on the scroll position. Each layout pass places the children,
 * computes the content width and maxScrollX, looks up the indicator views in the parent and
 * updates their visibility. Touch events go to a gesture detector first; while the intercepting
 * flag is set, a finger lift reaches the children as a cancel.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrollPanel extends LinearLayout {

    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * Item width in dp used when the AvgWidth attribute is missing.
     */
    private final int    defaultWidth    = 60;
    private final String avgLayoutAttr   = "AvgLayout";
    private final String avgWidthAttr    = "AvgWidth";
    private final String dividerTag      = "divider";

    private boolean avgLayout            = false;
    /**
     * Minimum item width in pixels; stays -1 when AvgLayout is off.
     */
    private int     avgWidth             = -1;

    OnScrollListener scrollListener      = null;
    boolean          intercepting        = false;

    /**
     * Recomputed by every layoutChildren as maxScrollX > 0.
     */
    boolean          overflowing         = false;
    boolean          forceNoScroll       = false;

    private View     previousIndicator;
    private View     previousShadow;
    private View     nextIndicator;
    private View     nextShadow;

    /**
     * -1 until the first layout and again after a configuration change; updateIndicators compares
     * the scroll position against it.
     */
    int            maxScrollX;
    private int    contentWidth;
    private GestureDetector gestureDetector;

    public ScrollPanel( Context context ) {
        this( context, null );
    }

    public ScrollPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both attributes are read without a namespace, and a null attrs turns equal-width layout
        // off.
        avgLayout = attrs != null && attrs.getAttributeBooleanValue( null, avgLayoutAttr, false );
        if ( avgLayout ) {
            int avgDp = attrs.getAttributeIntValue( null, avgWidthAttr, defaultWidth );
            avgWidth = DisplayUtils.dpToPx( getContext(), avgDp );
        }

        ScrollGestureListener gestureListener = new ScrollGestureListener( this );

        maxScrollX    = -1;
        gestureDetector = new GestureDetector( context, gestureListener );
    }

    public void setForceNoScroll( boolean forceNoScroll ) {
        this.forceNoScroll = forceNoScroll;
    }

    /**
     * Needs findIndicators to have run, as onLayout does first. Example: scrollX 0 and maxScrollX
     * 120 hide the previous indicator and shadow and show the next ones.
     */
    final void updateIndicators() {
        int scrollX = getScrollX();
        int mask;

        mask = scrollX > 0 ? View.VISIBLE : View.INVISIBLE;
        previousIndicator.setVisibility( mask );
        previousShadow.setVisibility( mask );

        mask = ( getScrollX() < maxScrollX ) ? View.VISIBLE : View.INVISIBLE;
        nextIndicator.setVisibility( mask );
        nextShadow.setVisibility( mask );
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        gestureDetector.onTouchEvent( ev );

        switch ( ev.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                intercepting = false;
                break;

            case MotionEvent.ACTION_UP:
                if ( intercepting ) {
                    ev.setAction( MotionEvent.ACTION_CANCEL );
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                intercepting = false;
                break;
        }

        super.dispatchTouchEvent( ev );

        return true;
    }

    @Override
    protected void onConfigurationChanged( Configuration newConfig ) {
        // reset the scroll position of ScrollPanel on configuration change
        scrollTo( 0, 0 );
        // The new limit is only known after the next layout pass.
        maxScrollX = -1;
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        // layoutChildren runs first so that updateIndicators works with a fresh maxScrollX; the
        // indicators are looked up again on every pass.
        super.onLayout( changed, left, top, right, bottom );

        layoutChildren();
        findIndicators( ( ViewGroup )getParent() );
        updateIndicators();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnScrollListener( OnScrollListener listener ) {
        scrollListener = listener;
    }

    /**
     * Example: width 300, three items and one 10 px divider give 290 / 3 = 96 px per item. With
     * avgWidth 120 each item gets 120, so the content is 370 px and maxScrollX is 70, margins
     * ignored. Without equal widths the children keep their positions and only their widths are
     * summed.
     */
    private void layoutChildren() {
        final int count = getChildCount();

        int x        = 0;
        int itemWidth;
        int childWidth;
        int width    = getWidth();
        int effectCount;

        View child;
        MarginLayoutParams lp;

        if ( avgLayout ) {
            effectCount = 0;

            for ( int i = 0; i < count; i++ ) {
                child = getChildAt( i );

                if ( View.GONE == child.getVisibility() ) {
                    continue;
                }

                if ( isDivider( child ) ) {
                    width -= child.getWidth();
                } else {
                    effectCount++;
                }
            }

            // With no visible non-divider child, the whole width is used to avoid dividing by
            // zero.
            if ( 0 != effectCount ) {
                itemWidth = width / effectCount;
            } else {
                itemWidth = width;
            }

            if ( itemWidth < avgWidth ) {
                itemWidth = avgWidth;
                overflowing = true;
            } else {
                overflowing = false;
            }

        } else {
            itemWidth   = 0;
        }

        for ( int i = 0; i < count; i++ ) {
            child = getChildAt( i );

            if ( View.GONE == child.getVisibility() ) {
                continue;
            }

            lp = ( MarginLayoutParams )child.getLayoutParams();

            if ( avgLayout ) {
                x += lp.leftMargin;

                // Dividers keep their own size and top margin; items fill the full height at the
                // shared width.
                if ( isDivider( child ) ) {
                    childWidth  = child.getWidth();

                    child.layout( x,
                                  0 + lp.topMargin,
                                  x + childWidth,
                                  0 + lp.topMargin + child.getHeight());
                } else {
                    childWidth = itemWidth;

                    child.layout( x,
                                  0,
                                  x + childWidth,
                                  0 + getHeight() );
                }

                x += childWidth;
                x += lp.rightMargin;
            } else {
                x += lp.leftMargin;

                childWidth  = child.getWidth();

                x += childWidth;
                x += lp.rightMargin;
            }
        }

        contentWidth = x;
        maxScrollX = contentWidth - getWidth();
        overflowing = ( maxScrollX > 0 );
    }

    /**
     * The ids come from overridable getters, so a subclass can point at other views.
     */
    private void findIndicators( ViewGroup parent ) {
        previousIndicator = parent.findViewById( getPreviousIndicatorId() );
        nextIndicator     = parent.findViewById( getNextIndicatorId() );

        previousShadow = parent.findViewById( getPreviousShadowId() );
        nextShadow     = parent.findViewById( getNextShadowId() );
    }

    /**
     * A child is a divider when its tag equals "divider"; a tag that is not a String throws a
     * ClassCastException, which is caught and answered with false.
     */
    private boolean isDivider( View child ) {
        if ( null == child ) {
            return false;
        }

        try {
            String tag = ( String )child.getTag();

            return tag != null && tag.equals( dividerTag );
        } catch ( Exception ignored ) {
            return false;
        }
    }

    protected int getPreviousIndicatorId() {
        return R.id.scrollpanel_indicator_previous;
    }

    protected int getPreviousShadowId() {
        return R.id.scrollpanel_previous_shadow;
    }

    protected int getNextIndicatorId() {
        return R.id.scrollpanel_indicator_next;
    }

    protected int getNextShadowId() {
        return R.id.scrollpanel_next_shadow;
    }

    public interface OnScrollListener {
        void onScroll();
    }
}
