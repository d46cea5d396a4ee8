/*
 * Popup menu with two image buttons, each handing off to a host annotation feature and then
 * closing the menu.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsario.remote.whiteboard.WhiteboardContext;

import jp.co.soliton.securedesktop.client.R;

public class ScreenEffectsMenu extends BaseToolMenu
{
    private ImageView maskButton;
    private ImageView spotlightButton;

    public ScreenEffectsMenu(WhiteboardContext host)
    {
        super(host);
    }

    @Override
    public void inflateMenuView()
    {
        // Replaces the base inflation entirely, so this menu has no preview and no tool. It also
        // keeps the default no-op savePreferences.
        toolView = (ViewGroup) host.inflateView(R.layout.wb_menu_screen_effects);

        maskButton = (ImageView) toolView.findViewById(R.id.wb_tool_se_mask);
        maskButton.setOnClickListener(new ScreenEffectMaskListener(this));

        spotlightButton = (ImageView) toolView.findViewById(R.id.wb_tool_se_spotlight);
        spotlightButton.setOnClickListener(new ScreenEffectSpotlightListener(this));
    }
}
