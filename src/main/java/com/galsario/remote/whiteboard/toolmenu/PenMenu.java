/*
 * Popup menu for the freehand pen. The constructor builds a size slider and a color radio model,
 * and creates the tool through createTool. It then loads the saved size and color into the tool
 * from the paint-state preferences and sets the toolbar and minimized icons from the selected
 * color. Showing the menu binds both models to the inflated layout; each show refreshes them, and
 * hiding saves them back. Subclasses change the tool, models and layout by overriding initModels,
 * createTool and buildMenu.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.PathShape;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.pen.menu.RadioMenu;
import com.galsario.remote.whiteboard.pen.menu.SliderMenu;
import com.galsario.remote.whiteboard.pen.menu.ToolRadioMenu;

import jp.co.soliton.securedesktop.client.R;

public class PenMenu extends BaseToolMenu
{
    protected RadioMenu colorModel;
    protected SliderMenu sizeModel;

    public PenMenu(WhiteboardContext host)
    {
        super(host);
        // These overridable calls run during construction, so subclass overrides see their own
        // fields not yet initialized.
        initModels();
        initTool();
    }


    @Override
    public void updateToolIcon(int resId)
    {
        // Keeps the toolbar button and the minimized toolbar icon showing the same resource.
        iconView.setImageResource(resId);
        host.setMinimizedIcon(resId);
    }

    @Override
    public int getIconResource()
    {
        RadioMenu colorModel = this.colorModel;
        // The selected color value doubles as an icon resource ID, the same value initTool passes
        // to updateToolIcon; 0 when no model exists.
        return colorModel != null ? colorModel.getSelectedValue() : 0;
    }


    @Override
    public void inflateMenuView()
    {
        super.inflateMenuView();
        buildMenu();
    }

    @Override
    protected void savePreferences()
    {
        SharedPreferences prefs = host.getPaintStatePrefs();
        sizeModel.save(prefs);
        colorModel.save(prefs);
    }

    @Override
    protected void onSelected()
    {
        sizeModel.refresh(this);
        colorModel.refresh(this);
    }


    protected void initModels()
    {
        // size
        sizeModel = new SliderMenu("wb_pen_size", 10, 20);
        // color
        colorModel = new ToolRadioMenu(host.getResources(), "wb_pen_color", 0);

        // icon
        iconView = (ImageView) host.findViewById(R.id.wb_toolbar_pen);
    }

    protected Shape createTool()
    {
        return new PathShape();
    }

    protected void buildMenu()
    {
        contentView = host.inflateView(R.layout.wb_menu_pen);
        toolView.addView(contentView, 0);

        // color radio button group
        RadioGroup colorRadioGroup = (RadioGroup) contentView.findViewById(R.id.wb_menu_color_radio_group);
        colorModel.bind(colorRadioGroup, tool, preview, this);

        // size bar
        SeekBar sizeBar = (SeekBar) contentView.findViewById(R.id.wb_menu_pen_sizeBar);
        sizeModel.bind(sizeBar, tool, preview, this);
    }


    public void initTool()
    {
        tool = createTool();
        SharedPreferences prefs = host.getPaintStatePrefs();
        sizeModel.load(prefs, tool);
        colorModel.load(prefs, tool);

        updateToolIcon(colorModel.getSelectedValue());
    }


}
