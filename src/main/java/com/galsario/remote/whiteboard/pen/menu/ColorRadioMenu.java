/*
 * Keeps a pen color and a line style chosen in two radio groups, and turns that pair into a stroke
 * color, a dashed flag and a toolbar icon. The constructor builds the options once from resource
 * tables, with a solid and a dashed entry for each color. Lookups use the color name plus whether
 * the shape index is above zero. bindShape wires both groups and must run before refresh, which
 * checks the saved buttons in both groups. load reads both indexes from preferences and applies
 * them to the shape, and save writes them back.
 */
package com.galsario.remote.whiteboard.pen.menu;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.RadioGroup;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

public class ColorRadioMenu extends RadioMenu {

    /**
     * Holds two entries per color, in color-table order: the solid entry first, then the dashed
     * one.
     */
    protected List<ColorOption> options;

    /**
     * Position in the dot-name table, where 0 means a solid line and any higher value a dashed
     * one; ShapeCheckListener writes it.
     */
    int shapeIndex;
    private RadioGroup shapeGroup;
    /**
     * Preference key for shapeIndex, kept apart from prefKey, which stores the color index.
     */
    private String shapeKey;

    public ColorRadioMenu(Resources resources, String prefKey, String shapeKey, int defaultIndex) {
        super(resources, prefKey, defaultIndex);
        this.shapeKey = shapeKey;
        buildOptions();
    }

    private List<String> loadDotNames() {
        String[] dotNames = resources.getStringArray(R.array.wb_dot_name_table);
        return new SafeArrayList<String>(Arrays.asList(dotNames));
    }

    private void buildOptions() {

        if (options != null) return;

        options = new ArrayList<ColorOption>();

        for (String name : colorNames()) {
            // indexOf returns the first match, so the index lines the name up with the same
            // position in the value and icon tables.
            int index = colorNames().indexOf(name);
            // Icons come in pairs per color: index*2 is the solid icon and index*2+1 the dashed
            // one, so the color at index 2 uses icons 4 and 5.
            options.add(new ColorOption(name, colorValues().get(index), shapeIcons().get(index * 2),
                    false));
            options.add(new ColorOption(name, colorValues().get(index),
                    shapeIcons().get(index * 2 + 1), true));
        }
    }

    /**
     * Ten selectors, one solid and one dashed per color, in the same color order as the name and
     * value tables.
     */
    protected List<Integer> shapeIcons() {
        return toIntList(new int[]{
                R.drawable.wb_shape_circle_red_selector,
                R.drawable.wb_shape_circle_dash_red_selector,
                R.drawable.wb_shape_circle_yellow_selector,
                R.drawable.wb_shape_circle_dash_yellow_selector,
                R.drawable.wb_shape_circle_blue_selector,
                R.drawable.wb_shape_circle_dash_blue_selector,
                R.drawable.wb_shape_circle_green_selector,
                R.drawable.wb_shape_circle_dash_green_selector,
                R.drawable.wb_shape_circle_black_selector,
                R.drawable.wb_shape_circle_dash_black_selector});
    }

    protected List<String> colorNames() {
        String[] colorNames = resources.getStringArray(R.array.wb_pen_color_name_table);
        return new SafeArrayList<String>(Arrays.asList(colorNames));
    }

    protected List<Integer> colorValues() {
        return toIntList(resources.getIntArray(R.array.wb_pen_color_value_table));
    }

    /**
     * Linear search of the dot-name table; an unknown name yields 0, which is the solid style.
     */
    final int dotIndexOf(String colorName) {
        int result = 0;
        for (int i = 0; i < loadDotNames().size(); i++) {
            if (loadDotNames().get(i).equals(colorName)) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public void bind(RadioGroup group, Shape model, WBMenuPreview wbPreview, BaseToolMenu wbMenu) {
        this.radioGroup = group;

        if (radioGroup == null) return;

        radioGroup.setOnCheckedChangeListener(
                new ColorCheckListener(this, model, wbPreview, model, wbMenu, wbPreview));

    }

    @Override
    public int getSelectedValue() {
        // Returns a toolbar icon resource rather than a color, or 0 when no option matches.
        ColorOption option = findOption(colorNames().get(selectedIndex), shapeIndex);
        return option == null ? 0 : option.iconRes;
    }

    public void bindShape(RadioGroup group, RadioGroup shape, Shape model, WBMenuPreview wbPreview,
            BaseToolMenu wbMenu) {
        this.shapeGroup = shape;

        // When the shape group is null, neither group gets a listener, because the color group is
        // bound only after this check.
        if (this.shapeGroup == null) return;

        this.shapeGroup.setOnCheckedChangeListener(
                new ShapeCheckListener(this, model, wbPreview, model, wbMenu, wbPreview));
        this.bind(group, model, wbPreview, wbMenu);
    }

    @Override
    public void refresh(BaseToolMenu wbMenu) {
        // Both groups must already be bound here. findIdByTag returns 0 when no button carries the
        // tag.
        radioGroup.check(findIdByTag(radioGroup, colorNames().get(selectedIndex)));
        shapeGroup.check(findIdByTag(shapeGroup, loadDotNames().get(shapeIndex)));
        wbMenu.updateToolIcon(this.getSelectedValue());
    }

    @Override
    public void save(SharedPreferences prefs) {
        // Skips saving when the color group was never bound, for example when bindShape returned
        // early.
        if (radioGroup == null || prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(prefKey, selectedIndex);
        editor.putInt(shapeKey, shapeIndex);

        editor.commit();
    }

    @Override
    public void load(SharedPreferences prefs, Shape model) {
        if (prefs == null || model == null)
            return;

        selectedIndex = prefs.getInt(prefKey, defaultIndex);
        // With nothing stored, the style starts at 0, which is solid.
        shapeIndex = prefs.getInt(shapeKey, 0);

        // A stored index outside the current table is reset, so that later lookups stay inside the
        // table.
        if (this.isIndexOutOfBounds(colorNames().size(), selectedIndex)) {
            selectedIndex = defaultIndex;
        }

        if (this.isIndexOutOfBounds(loadDotNames().size(), shapeIndex)) {
            shapeIndex = 0;
        }

        // For example, selectedIndex 1 with shapeIndex 2 picks the dashed entry of the second
        // color name.
        ColorOption option = findOption(colorNames().get(selectedIndex), shapeIndex);

        model.setColor(option.colorValue);
        model.setDashed(isDashed(shapeIndex));
    }

    int indexOfColor(String colorName) {
        int result = 0;

        for (int i = 0; i < colorNames().size(); i++) {
            if (colorNames().get(i).equals(colorName)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first entry with that name whose dashed flag matches the shape index, or null
     * when options is unset or nothing matches.
     */
    ColorOption findOption(String colorName, int shapeIndex) {
        if (options == null) return null;

        boolean dashed = isDashed(shapeIndex);
        ColorOption result = null;
        for (ColorOption option : options) {
            if (option.name.equals(colorName)) {
                if (option.dashed == dashed) {
                    result = option;
                    break;
                }
            }
        }
        return result;
    }

    boolean isDashed(int shapeIndex) {
        // Only index 0 counts as solid; every higher dot index is drawn dashed.
        return shapeIndex > 0;
    }

    /**
     * One selectable entry: a color name with its drawing value, its icon and its line style.
     */
    public class ColorOption {

        public String name;
        public int colorValue;
        public int iconRes;
        public boolean dashed;

        public ColorOption(String name, int colorValue, int iconRes, boolean dashed) {
            this.name = name;
            this.colorValue = colorValue;
            this.iconRes = iconRes;
            this.dashed = dashed;
        }
    }

}
