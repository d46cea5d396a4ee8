/*
 * Supplies the highlighter's color choices to ToolRadioMenu: toolbar icons plus color names and
 * color values read from resource arrays.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;

import com.galsario.remote.whiteboard.pen.menu.RadioMenu;
import com.galsario.remote.whiteboard.pen.menu.ToolRadioMenu;

import jp.co.soliton.securedesktop.client.R;

class HighlighterColorPalette extends ToolRadioMenu
{
    final HighlighterMenu owner;

    HighlighterColorPalette(HighlighterMenu owner, Resources resources, String prefName, int defaultValue)
    {
        super(resources, prefName, defaultValue);
        this.owner = owner;
    }

    @Override
    protected List<Integer> toolIcons()
    {
        // Five highlighter icons, one per listed color.
        return toIntList(new int[]
        {
                R.drawable.wb_toolbar_hpen_red_selector,
                R.drawable.wb_toolbar_hpen_yellow_selector,
                R.drawable.wb_toolbar_hpen_blue_selector,
                R.drawable.wb_toolbar_hpen_green_selector,
                R.drawable.wb_toolbar_hpen_purple_selector
        });
    }

    @Override
    protected List<String> colorNames()
    {
        // The names are wrapped in RadioMenu.SafeArrayList rather than returning the fixed-size
        // list from Arrays.asList directly.
        String[] colorNames = resources.getStringArray(R.array.wb_hpen_color_name_table);
        return new RadioMenu.SafeArrayList<String>(Arrays.asList(colorNames));
    }

    @Override
    protected List<Integer> colorValues()
    {
        // getIntArray reads the integer array resource, and toIntList converts it to the List form
        // the base class asks for.
        int[] colorValues = resources.getIntArray(R.array.wb_hpen_color_value_table);
        return toIntList(colorValues);
    }
}
