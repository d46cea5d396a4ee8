/*
 * PagerAdapter with a page count fixed at construction that hands page creation and removal to an
 * EntryViewCallback. Each page object is the View itself, matched by identity in isViewFromObject.
 * Without a callback, instantiateItem returns null and destroyItem only removes the view.
 */
package com.galsario.remote.viewpager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntryPagerAdapter extends PagerAdapter {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    public static interface EntryViewCallback {
        View createEntryView(int position);
        void destroyEntryView(View view,int position);
    }

    /**
     * Fixed for the adapter's life; a new count needs a new adapter.
     */
    private int count = 0;
    private EntryViewCallback entryCallback;

    public EntryPagerAdapter(int countItems) {
        count = countItems;
    }
    public void setCallback(EntryViewCallback cb) {
        this.entryCallback = cb;
    }

    public void destroyItem(View container, int position, Object object) {
        if (entryCallback != null) {
            // The callback sees the view before it leaves the pager.
            entryCallback.destroyEntryView((View) object,position);
        }
        // Any exception from removal is swallowed so teardown continues.
        try {
            ((ViewPager)container).removeView((View) object);
        }
        catch (Exception e) {
        }
    }
    @Override
    public int getCount() {
        return count;
    }
    @Override
    public Object instantiateItem(View container, int position) {
        View v = null;

        if (entryCallback != null) {
            v = entryCallback.createEntryView(position);
            if (v != null) {
                ((ViewPager)container).addView(v, 0);
            }
        }

        return v;
    }
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void finishUpdate(View arg0) {
    }
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }
    public Parcelable saveState() {
        // No adapter state is saved, so restoreState has nothing to read.
        return null;
    }
    public void startUpdate(View arg0) {
    }
}
