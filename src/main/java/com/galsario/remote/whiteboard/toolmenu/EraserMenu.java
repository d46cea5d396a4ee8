/*
 * Popup menu for the eraser tool: the constructor creates a size slider model and a
 * GrayCircleShape tool, then loads the saved size into the tool from the paint-state preferences.
 * On first show, the slider is bound to a seek bar in the inflated content. It is refreshed on
 * each show and saved back on hide. The content also carries a button that resets the host
 * toolbar.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.GrayCircleShape;
import com.galsario.remote.whiteboard.pen.menu.SliderMenu;

import jp.co.soliton.securedesktop.client.R;

public class EraserMenu extends BaseToolMenu
{
    private View eraserAllButton;

    private SliderMenu sizeModel;

    public EraserMenu(WhiteboardContext host)
    {
        super(host);
        // initModels must run before initTool, because initTool loads saved values through
        // sizeModel.
        initModels();
        initTool();
    }

    private void initModels()
    {
        // size
        sizeModel = new SliderMenu("wb_eraser_size", 10, 20);

        // icon
        iconView = (ImageView) host.findViewById(R.id.wb_toolbar_eraser);
    }

    @Override
    public void inflateMenuView()
    {
        super.inflateMenuView();
        contentView = host.inflateView(R.layout.wb_menu_eraser);
        // Inserted at index 0, ahead of the preview already in the base layout.
        toolView.addView(contentView, 0);

        // size bar
        SeekBar sizeBar = (SeekBar) contentView.findViewById(R.id.wb_menu_eraser_sizeBar);
        sizeModel.bind(sizeBar, tool, preview, this);

        // eraser all button
        eraserAllButton = contentView.findViewById(R.id.wb_menu_eraser_all);
        eraserAllButton.setOnClickListener(new EraserAllListener(this));
    }

    @Override
    protected void savePreferences()
    {
        SharedPreferences prefs = host.getPaintStatePrefs();
        sizeModel.save(prefs);
    }

    @Override
    protected void onSelected()
    {
        sizeModel.refresh(this);

        // update eraser icon on toggle menu
        host.setMinimizedIcon(R.drawable.wb_eraser_d);
    }


    public void initTool()
    {
        tool = new GrayCircleShape();
        SharedPreferences prefs = host.getPaintStatePrefs();
        sizeModel.load(prefs, tool);

        // updateToolIcon is empty here, so the eraser leaves the toolbar icon alone; the minimized
        // icon is set in onSelected instead.
        updateToolIcon(0);
    }


    @Override
    public void updateToolIcon(int resId)
    {

    }

    @Override
    public int getIconResource()
    {
        return R.drawable.wb_eraser_d;
    }

}
