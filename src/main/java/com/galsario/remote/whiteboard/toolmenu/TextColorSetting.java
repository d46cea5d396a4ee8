/*
 * Text-tool color menu whose options use five text toolbar selector drawables in a fixed order. It
 * passes its key and default index to ToolRadioMenu and keeps a reference to the TextMenu that
 * creates it.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.content.res.Resources;

import com.galsario.remote.whiteboard.pen.menu.ToolRadioMenu;

import java.util.List;

import jp.co.soliton.securedesktop.client.R;

class TextColorSetting extends ToolRadioMenu
{
    final TextMenu owner;
    TextColorSetting(TextMenu owner, Resources res, String key, int defIndex) {
        super(res, key, defIndex);
        this.owner = owner;
    }

    @Override
    protected List<Integer> toolIcons() {
        // The list order sets each icon's position among the options.
        return toIntList(new int[]{
                R.drawable.wb_toolbar_text_red_selector,
                R.drawable.wb_toolbar_text_yellow_selector,
                R.drawable.wb_toolbar_text_blue_selector,
                R.drawable.wb_toolbar_text_green_selector,
                R.drawable.wb_toolbar_text_black_selector});
    }
}
