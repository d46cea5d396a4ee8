/*
 * Handles a new pick in the tool color group. The checked button's tag is a color name, which
 * becomes the menu's selected index. The tool option for that name supplies the shape's color and
 * the toolbar icon before the preview redraws.
 */
package com.galsario.remote.whiteboard.pen.menu;

import android.view.View;
import android.widget.RadioGroup;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;

class ToolCheckListener extends RadioMenu.CheckListener {
    final ToolRadioMenu toolMenu;
    final BaseToolMenu menu;
    final Shape model;
    final WBMenuPreview preview;

    ToolCheckListener(ToolRadioMenu toolMenu, Shape baseModel, WBMenuPreview basePreview, Shape model, BaseToolMenu menu, WBMenuPreview preview) {
       // The qualified super call is required because CheckListener is an inner class of
       // RadioMenu.
       toolMenu.super(baseModel, basePreview);
       this.toolMenu = toolMenu;
       this.model = model;
       this.menu = menu;
       this.preview = preview;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
       View button = radioGroup.findViewById(checkedId);
       // If the checked id has no view in the group, or the button has no tag, nothing changes.
       if (button != null && button.getTag() != null) {
          String color = button.getTag().toString();
          // indexOfTool returns 0 for an unknown tag, which selects the first color.
          toolMenu.selectedIndex = toolMenu.indexOfTool(color);
          ToolRadioMenu.ToolOption option = toolMenu.findOption(color);
          model.setColor(option.colorValue);
          menu.updateToolIcon(option.iconRes);
          preview.setPaintState(model);
       }
    }
 }
