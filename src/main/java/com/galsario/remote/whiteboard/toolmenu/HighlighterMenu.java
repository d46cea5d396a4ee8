/*
 * Highlighter variant of the pen menu. It reuses PenMenu's load, show, refresh and save flow. It
 * swaps in its own preference keys, a HighlighterColorPalette defaulting to position 1, a
 * TranslucentShape tool and a highlighter layout.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.paint.TranslucentShape;
import com.galsario.remote.whiteboard.pen.menu.SliderMenu;

import jp.co.soliton.securedesktop.client.R;

public class HighlighterMenu extends PenMenu
{
    public HighlighterMenu(WhiteboardContext host)
    {
        super(host);
    }

    /**
     * Called from the PenMenu constructor before this class's constructor body runs, so it must
     * not depend on fields initialized in HighlighterMenu.
     */
    @Override
    protected void initModels()
    {
        // size
        sizeModel = new SliderMenu("wb_highlighter_size", 10, 20);
        // color
        colorModel = new HighlighterColorPalette(this, host.getResources(), "wb_highlighter_color", 1);

        iconView = (ImageView) host.findViewById(R.id.wb_toolbar_highlighter);
    }

    @Override
    protected Shape createTool()
    {
        return new TranslucentShape();
    }

    @Override
    protected void buildMenu()
    {
        contentView = host.inflateView(R.layout.wb_menu_highlighter);
        // Inserted at index 0 so the highlighter controls sit ahead of the base layout's preview.
        toolView.addView(contentView, 0);
        // color radio button group
        RadioGroup colorRadioGroup = (RadioGroup) contentView.findViewById(R.id.wb_menu_color_radio_group);
        colorModel.bind(colorRadioGroup, tool, preview, this);

        // size bar
        SeekBar sizeBar = (SeekBar) contentView.findViewById(R.id.wb_menu_highlighter_sizeBar);
        sizeModel.bind(sizeBar, tool, preview, this);
    }
}
