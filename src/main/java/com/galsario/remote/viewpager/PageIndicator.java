/*
 * Page indicator type: a ViewPager page-change listener with no added methods.
 */
package com.galsario.remote.viewpager;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
