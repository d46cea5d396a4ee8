/*
 * Text tool menu built on PenMenu's hooks. It supplies a text-size slider, a TextColorSetting
 * color menu, a CircleShape as the drawing tool, and a layout whose color group and size bar are
 * bound to those models together with the inherited tool and preview. PenMenu decides when each
 * hook runs.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.CircleShape;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.pen.menu.SliderMenu;

import jp.co.soliton.securedesktop.client.R;

public class TextMenu extends PenMenu {

    public TextMenu(WhiteboardContext ctx) {
        super(ctx);
    }

    @Override
    protected void initModels() {
        // Uses its own key, "wb_text_size", and the same numeric arguments as the shape sizes.
        sizeModel = new SliderMenu("wb_text_size", 10, 20);
        colorModel = new TextColorSetting(this, host.getResources(),
                "wb_text_color", 2);
        // Looked up here so the toolbar icon is available when the models are created.
        iconView = (ImageView) host.findViewById(R.id.wb_toolbar_text);
    }

    @Override
    protected Shape createTool() {
        // The tool object that both models bind to in buildMenu.
        return new CircleShape();
    }

    @Override
    protected void buildMenu() {
        contentView = host.inflateView(R.layout.wb_menu_text);
        // Unlike ShapeMenu, the preview is not removed, so the content sits ahead of it in
        // toolView.
        toolView.addView(contentView, 0);

        RadioGroup colorGroup = (RadioGroup) contentView.findViewById(R.id.wb_menu_color_radio_group);
        // Depends on tool and preview already being set by PenMenu when buildMenu runs.
        colorModel.bind(colorGroup, tool, preview, this);

        SeekBar sizeBar = (SeekBar) contentView.findViewById(R.id.wb_menu_text_sizeBar);
        sizeModel.bind(sizeBar, tool, preview, this);
    }
}
