/*
 * Supplies the arrow icons for a color-and-shape radio menu. Selection and preference handling
 * come from ColorRadioMenu. This subclass only contributes drawable IDs and keeps a reference to
 * the owning ShapeMenu.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.content.res.Resources;

import java.util.List;

import com.galsario.remote.whiteboard.pen.menu.ColorRadioMenu;

import jp.co.soliton.securedesktop.client.R;

class ArrowShapePalette extends ColorRadioMenu
{
    final ShapeMenu owner;

    ArrowShapePalette(ShapeMenu owner, Resources resources, String colorPrefName, String shapePrefName,
            int defaultPosition)
    {
        super(resources, colorPrefName, shapePrefName, defaultPosition);
        this.owner = owner;
    }

    @Override
    protected List<Integer> shapeIcons()
    {
        // Entries alternate solid then dashed for each of five colors, ten in all, in the same
        // order as the line and rectangle palettes.
        return toIntList(new int[]
        {
                R.drawable.wb_shape_arrow_red_selector,
                R.drawable.wb_shape_arrow_dash_red_selector,
                R.drawable.wb_shape_arrow_yellow_selector,
                R.drawable.wb_shape_arrow_dash_yellow_selector,
                R.drawable.wb_shape_arrow_blue_selector,
                R.drawable.wb_shape_arrow_dash_blue_selector,
                R.drawable.wb_shape_arrow_green_selector,
                R.drawable.wb_shape_arrow_dash_green_selector,
                R.drawable.wb_shape_arrow_black_selector,
                R.drawable.wb_shape_arrow_dash_black_selector
        });
    }
}
