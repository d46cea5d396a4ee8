/*
 * On every tab switch, clears the selection in the grid of each tab, not only in the tab just
 * left.
 */
package com.galsario.remote.xpad.component.binding;

import android.widget.GridView;
import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener
{
    final XpadWizardKeysChooseCombination owner;
    
    TabChangeListener(final XpadWizardKeysChooseCombination owner)
    {
        this.owner = owner;
    }

    @Override
    public void onTabChanged(final String tabId)
    {
        // Tab i's grid is entry i of gridViews, so the list needs at least as many grids as there
        // are tabs, and each grid must be backed by a KeyCombinationAdapter.
        int tabNum = owner.tabHost.getTabWidget().getChildCount();

        for (int i = 0; i < tabNum; i++) {
            GridView gridView = owner.gridViews.get(i);
            XpadWizardKeysChooseCombination.KeyCombinationAdapter adapter = (XpadWizardKeysChooseCombination.KeyCombinationAdapter)gridView.getAdapter();
            adapter.clearSelection();
        }
    }
}
