/*
 * Handles a new pick in the line-style group. The checked button's tag is a dot name, and its
 * table position becomes the menu's shapeIndex. The shape's dashed flag, the toolbar icon for the
 * current color in that style, and the preview are updated. The stroke color is left unchanged.
 */
package com.galsario.remote.whiteboard.pen.menu;

import android.view.View;
import android.widget.RadioGroup;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;

class ShapeCheckListener extends RadioMenu.CheckListener {
    final ColorRadioMenu colorMenu;
    final BaseToolMenu menu;
    final Shape model;
    final WBMenuPreview preview;

    ShapeCheckListener(ColorRadioMenu colorMenu, Shape baseModel, WBMenuPreview basePreview, Shape model, BaseToolMenu menu, WBMenuPreview preview) {
       // The qualified super call is required because CheckListener is an inner class of
       // RadioMenu.
       colorMenu.super(baseModel, basePreview);
       this.colorMenu = colorMenu;
       this.model = model;
       this.menu = menu;
       this.preview = preview;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
       View button = radioGroup.findViewById(checkedId);
       if (button != null && button.getTag() != null) {
          String shape = button.getTag().toString();
          // dotIndexOf returns 0 for an unknown tag, which selects the solid style.
          colorMenu.shapeIndex = colorMenu.dotIndexOf(shape);
          model.setDashed(colorMenu.isDashed(colorMenu.shapeIndex));
          // The color comes from the stored selectedIndex because only the style changed.
          ColorRadioMenu.ColorOption colorOption = colorMenu.findOption(colorMenu.colorNames().get(colorMenu.selectedIndex), colorMenu.shapeIndex);
          menu.updateToolIcon(colorOption.iconRes);
          preview.setPaintState(model);
       }
    }
 }
