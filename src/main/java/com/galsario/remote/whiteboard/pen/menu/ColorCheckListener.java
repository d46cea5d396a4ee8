/*
 * Handles a new pick in the color radio group. The checked button's tag is a color name, which
 * becomes the menu's selected index and picks the option for the current line style. That option's
 * color goes to the shape and its icon to the toolbar, and the preview then redraws.
 */
package com.galsario.remote.whiteboard.pen.menu;

import android.view.View;
import android.widget.RadioGroup;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;

class ColorCheckListener extends RadioMenu.CheckListener {
    final ColorRadioMenu colorMenu;
    final BaseToolMenu menu;
    final Shape model;
    final WBMenuPreview preview;

    ColorCheckListener(ColorRadioMenu colorMenu, Shape baseModel, WBMenuPreview basePreview, Shape model, BaseToolMenu menu, WBMenuPreview preview) {
       // The qualified super call is required because CheckListener is an inner class of
       // RadioMenu, so each listener belongs to this color menu instance.
       colorMenu.super(baseModel, basePreview);
       this.colorMenu = colorMenu;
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
          // indexOfColor returns 0 for an unknown name, so an unmatched tag selects the first
          // color.
          colorMenu.selectedIndex = colorMenu.indexOfColor(color);
          ColorRadioMenu.ColorOption colorOption = colorMenu.findOption(color, colorMenu.shapeIndex);
          model.setColor(colorOption.colorValue);
          menu.updateToolIcon(colorOption.iconRes);
          preview.setPaintState(model);
       }
    }
 }
