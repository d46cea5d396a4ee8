/*
 * Abstract controller that inflates a layout with a ViewPager, fills it through an
 * EntryPagerAdapter sized from getItems, and binds a dot indicator to it. createView must run
 * first: it saves the indicator's page, releases old views and inflates contentView. setupOnce
 * then wires pager, adapter, the onViewReady hook and the indicator a single time, and reload
 * rebuilds the adapter on the existing content. Subclasses supply the items and icon and implement
 * the adapter callback that builds each page. currentPage survives view recreation and can be
 * restored from a Bundle.
 */
package com.galsario.remote.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseViewPagerController implements EntryPagerAdapter.EntryViewCallback {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    protected View contentView;
    private BaseViewPagerIndicator indicator;
    /**
     * Keeps the last known size when getItems returns null; setCurrentPage clamps against this
     * value.
     */
    protected int itemCount = 0;
    protected EntryPagerAdapter adapter;
    protected ViewPager viewPager;
    protected int currentPage = 0;
    /**
     * Guards setupOnce; only releaseViews sets it back to false.
     */
    private boolean initialized = false;
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Orientation seen at the last createView, compared in handleOrientationChange.
     */
    private int lastOrientation;

    public BaseViewPagerController(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void setupViewPager() {
        viewPager = (ViewPager) contentView.findViewById(getViewPagerId());
        viewPager.setAdapter(null);

        adapter = new EntryPagerAdapter(countItems());
        // The callback must be set before pages are built, otherwise instantiateItem returns null
        // pages.
        adapter.setCallback(this);
        viewPager.setAdapter(adapter);
        // The subclass hook runs after the adapter is attached and before the indicator is bound;
        // initialized is set last.
        onViewReady(contentView, context);
        setupIndicator();
        initialized = true;
    }

    /**
     * Reads the current page index from the indicator, if there is one.
     */
    private int syncIndexFromIndicator() {
        if (indicator != null) {
            currentPage = indicator.getCurrentItem();
        }
        return currentPage;
    }

    private int countItems() {
        List<Object> items = getItems();
        if (items != null)
            itemCount = items.size();

        return itemCount;
    }

    private void setupIndicator() {
        // A layout without an indicator gets one inflated separately, but placeIndicator only adds
        // it to the view when getIndicatorMargin is zero or more.
        indicator = (BaseViewPagerIndicator) contentView.findViewById(getIndicatorId());
        if (indicator == null) {
            indicator = (BaseViewPagerIndicator) inflater.inflate(getIndicatorLayoutResId(), null);
            placeIndicator();
        }
        int indicatorIcon = getIndicatorIcon();
        // Zero or less keeps the indicator's default drawable; this must precede setViewPager
        // because dots take the icon when they are created.
        if (indicatorIcon > 0) {
            indicator.setIndicatorIconResId(indicatorIcon);
        }
        // Builds one dot per page and moves the pager to the saved page.
        indicator.setViewPager(viewPager, currentPage);
    }

    public View createView() {
        // Keep the indicator's index before the views are released.
        syncIndexFromIndicator();
        releaseViews();

        // Recorded here so a later orientation check compares against the configuration this
        // layout was inflated for.
        lastOrientation = context.getResources().getConfiguration().orientation;
        contentView = inflater.inflate(getLayoutResId(), null);
        return contentView;
    }

    /**
     * Sets the current page, clamped to the item range.
     * 
     * @param index
     */
    public void setCurrentPage(int index) {
        // With itemCount 5, index 7 becomes 4 and index -2 becomes 0.
        if (index < 0) {
            currentPage = 0;
        } else if (index >= itemCount) {
            currentPage = itemCount - 1;
        } else {
            currentPage = index;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(currentPage);
        }
    }

    protected void placeIndicator() {
        int margin = getIndicatorMargin();
        // A negative margin, the default, leaves the indicator detached.
        if (margin < 0)
            return;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // contentView must be a ViewGroup that accepts RelativeLayout parameters; a margin of 0
        // sits the row flush on the bottom edge.
        params.bottomMargin = margin;
        ((ViewGroup) contentView).addView(indicator, params);
    }

    public void setupOnce() {
        logger.trace("BaseViewPager::onContentChanged");
        if (!initialized) {
            setupViewPager();
        } else {
            // A repeat call does nothing until releaseViews resets the flag.
            logger.warn("BaseViewPager::Doesn't support double init");
        }
    }

    protected abstract List<Object> getItems();

    protected int getViewPagerId() {
        return R.id.viewpager;
    }

    protected int getIndicatorId() {
        return R.id.page_indicator;
    }

    protected int getIndicatorMargin() {
        return -1;
    }

    protected int getLayoutResId() {
        return R.layout.viewpage_main_base;
    }

    protected int getIndicatorLayoutResId() {
        return R.layout.viewpager_indicator_layout;
    }

    public void resetPage() {
        currentPage = 0;
    }

    protected abstract int getIndicatorIcon();

    /**
     * Requires contentView from createView; the adapter is replaced because its page count is
     * fixed when it is built.
     */
    public void reload() {
        viewPager = (ViewPager) contentView.findViewById(getViewPagerId());
        viewPager.setAdapter(null);

        adapter = new EntryPagerAdapter(countItems());
        adapter.setCallback(this);
        viewPager.setAdapter(adapter);
        if (indicator != null) {
            // Rebinding redraws the dots for the new count and reselects currentPage.
            indicator.setViewPager(viewPager, currentPage);
        }
    }

    protected void releaseViews() {
        logger.trace("BaseViewPager::cycleEntryViews+");
        if (viewPager != null) {
            // viewPager and adapter are assigned together, so adapter is set here; clearing the
            // callback first means teardown removes pages without calling destroyEntryView.
            adapter.setCallback(null);
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
        }
        if (contentView != null) {
            ((ViewGroup) contentView).removeAllViews();
        }
        if (indicator != null) {
            indicator.removeAllViews();
        }

        adapter = null;
        viewPager = null;
        contentView = null;
        indicator = null;
        // Allows setupOnce to run again on the next inflated view.
        initialized = false;

        logger.trace("BaseViewPager::cycleEntryViews-");
    }

    /**
     * Restores the page index from the bundle and applies it.
     */
    public void restoreState(Bundle savedInstanceState) {
        restoreBundle(savedInstanceState);
        // Goes through setCurrentPage so the restored index is clamped and, if a pager exists,
        // shown.
        setCurrentPage(currentPage);
    }

    private void restorePageIndex(Bundle savedInstanceState) {
        logger.trace("BaseViewPager::onRestoreInstanceState");
        if (savedInstanceState == null) {
            return;
        }

        // A missing key yields page 0; a null bundle leaves currentPage unchanged.
        currentPage = savedInstanceState.getInt("ViewpagerIndex", 0);
    }

    /**
     * Subclass hook; overrides should call this to keep the page index restored.
     */
    protected void restoreBundle(Bundle savedInstanceState) {
        restorePageIndex(savedInstanceState);
    }

    protected void onOrientationChanged() {
    }

    public boolean handleOrientationChange() {
        boolean handled = false;
        // lastOrientation is not updated here, so this keeps returning true until createView runs
        // again.
        if (lastOrientation != context.getResources().getConfiguration().orientation) {
            handled = true;
            onOrientationChanged();
        }
        return handled;
    }

    protected void onViewReady(View contentView, Context context) {
    }
}
