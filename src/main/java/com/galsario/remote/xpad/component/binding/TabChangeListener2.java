/*
 * Whenever the tab changes, clears the selection in each tab's grid adapter; gridViews must hold
 * one grid per tab in tab order, or get(i) fails.
 */
package com.galsario.remote.xpad.component.binding;

import android.widget.TabHost;

class TabChangeListener2 implements TabHost.OnTabChangeListener {

	 final ButtonIconDialog owner;
	        
     TabChangeListener2(ButtonIconDialog buttonIconDialog) {
		 this.owner = buttonIconDialog;
    }
        
    @Override
    public void onTabChanged(String s) {
        final int numTabs = owner.tabHost.getTabWidget().getChildCount();
        for (int i = 0; i < numTabs; i++) {
        	((ButtonIconDialog.IconAdapter)owner.gridViews.get(i).getAdapter()).clearSelection();
        }
    }
}
