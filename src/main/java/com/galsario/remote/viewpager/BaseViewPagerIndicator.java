/*
 * Horizontal row of dot ImageViews, one per adapter page, with only the dot of the current page
 * enabled so a selector drawable can show it. setViewPager registers the row as the pager's
 * page-change listener and rebuilds the dots; onPageSelected then keeps currentItem and the
 * enabled dot in step. The controller reads getCurrentItem to carry the page across view
 * recreation.
 */
package com.galsario.remote.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

public class BaseViewPagerIndicator extends LinearLayout implements PageIndicator {

    private int currentItem = 0;

    private int indicatorIconResId;

    private List<View> indicators = new ArrayList<View>();

    public BaseViewPagerIndicator(Context context) {
        super(context);
        // Each constructor takes the icon from an overridable method, so subclasses can change the
        // default drawable.
        indicatorIconResId = getIndicatorIconResId();
    }

    public BaseViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorIconResId = getIndicatorIconResId();
    }

    public BaseViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        indicatorIconResId = getIndicatorIconResId();
    }

    private void addIndicators(ViewPager viewPager) {
        if (viewPager == null)
            return;
        // Dots from an earlier pager are taken out of the row before the new ones are added.
        for (View old : indicators)
            removeView(old);
        indicators.clear();
        // setViewPager has already checked that the adapter exists.
        int count = viewPager.getAdapter().getCount();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, and the same parameters object is shared by every dot.
        layoutParams.leftMargin = 2;
        layoutParams.rightMargin = 2;
        layoutParams.gravity = Gravity.CENTER;

        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(getContext());
            indicator.setImageResource(indicatorIconResId);

            // With a single page the dot is hidden and takes no space.
            if (count <= 1)
                indicator.setVisibility(View.GONE);

            indicators.add(indicator);
            addView(indicator, layoutParams);
        }
    }

    protected int getIndicatorIconResId() {
        return R.drawable.page_indicator_selector;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the dots in step when the user swipes.
        setCurrentItem(arg0);

    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener arg0) {
    }

    public void setCurrentItem(int currentItem, ViewPager viewPager) {
        if (viewPager != null) {
            // The pager is moved first; it may call onPageSelected back with the same index.
            viewPager.setCurrentItem(currentItem);
        }
        setCurrentItem(currentItem);
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        updateSelection();
    }

    public void updateSelection() {
        // An index above the dot count drops to the last dot.
        if (currentItem > indicators.size()) {
            currentItem = indicators.size() - 1;
        }

        for (View vw : indicators) {
            vw.setEnabled(false);
        }

        try {
            // An index the list cannot reach is caught, leaving every dot disabled.
            indicators.get(currentItem).setEnabled(true);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public void setIndicatorIconResId(int resId) {
        indicatorIconResId = resId;
    }

    public void setViewPager(ViewPager viewPager, int initialPosition) {
        setViewPager(viewPager);
        // Dots are built before the initial selection, since updateSelection indexes the dot list.
        setCurrentItem(initialPosition, viewPager);
    }

    public void setViewPager(ViewPager view) {
        if (view == null)
            return;
        // The listener is cleared before the adapter check, so a pager without an adapter is left
        // without this listener when the exception is thrown.
        view.setOnPageChangeListener(null);
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        view.setOnPageChangeListener(this);
        addIndicators(view);
    }

}
