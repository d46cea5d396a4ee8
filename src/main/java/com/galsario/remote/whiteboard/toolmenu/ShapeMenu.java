/*
 * Builds the toolbar menu for the shape tool, which has five shape kinds (oval, rect, line, arrow,
 * icon). Each kind has an entry keyed by ShapeType that holds an IconShape style, a size slider
 * and a color or stamp radio menu. The constructor creates the settings and entries, then loads
 * saved values into each style before any view exists. inflateMenuView later inflates the layout
 * and binds each tab's views to that kind's settings. currentShape chooses which style getTool
 * returns and which tab is visible; indicator taps change it, and the toolbar icon follows the
 * current entry's selected value.
 */
package com.galsario.remote.whiteboard.toolmenu;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.IconShape;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.pen.menu.ColorRadioMenu;
import com.galsario.remote.whiteboard.pen.menu.RadioMenu;
import com.galsario.remote.whiteboard.pen.menu.SliderMenu;
import com.galsario.remote.whiteboard.pen.menu.StampMenu;

import java.util.HashMap;
import java.util.Map;

import jp.co.soliton.securedesktop.client.R;

public class ShapeMenu extends BaseToolMenu {
    /**
     * Key of the entry whose style getTool returns and whose tab is shown. loadPreferences
     * restores it from "wb_shape_last_tab", and savePreferences writes it back.
     */
    private ShapeType    currentShape;
    /**
     * Filled once by createEntries. The entries share the setting objects held in the fields
     * below, so entries.get(OVAL).sizeSetting and ovalSizeSetting are the same object.
     */
    private Map<ShapeType, ShapeEntry> entries;

    // Per-shape settings, preview and tab views.
    private static class ShapeEntry {
        /**
         * The style that both settings load into and bind to. getTool hands it out, so changes
         * made in the menu reach whatever draws with it.
         */
        public IconShape           shapeStyle;
        public SliderMenu          sizeSetting;
        /**
         * Typed as RadioMenu so it can hold a ColorRadioMenu or, for the ICON entry, the
         * StampMenu. For that entry getColor returns the selected stamp value.
         */
        public RadioMenu           colorSetting;
        /**
         * tab, preview and indicator stay null until inflateMenuView runs setupTabs. shapeStyle and
         * the settings are set earlier, in createEntries.
         */
        public View                tab;
        public WBMenuPreview       preview;
        public ImageView           indicator;
    }

    /**
     * Rect, line and arrow are built as palette subclasses that receive this menu; oval uses the
     * plain ColorRadioMenu.
     */
    private ColorRadioMenu  ovalColorSetting;
    private ColorRadioMenu  rectColorSetting;
    private ColorRadioMenu  lineColorSetting;
    private ColorRadioMenu  arrowColorSetting;
    /**
     * Stored in the colorSetting slot of the ICON entry.
     */
    private StampMenu       iconTypeSetting;
    /**
     * All five sliders take the same numeric arguments and differ only in their preference key, so
     * each kind keeps its own size.
     */
    private SliderMenu      ovalSizeSetting;
    private SliderMenu      rectSizeSetting;
    private SliderMenu      lineSizeSetting;
    private SliderMenu      arrowSizeSetting;
    private SliderMenu      iconSizeSetting;

    public ShapeMenu(WhiteboardContext ctx) {
        // initOptions must run before loadPreferences. It builds the entries that loading fills,
        // and it sets iconView, which loadPreferences uses through updateToolIcon.
        super(ctx);
        initOptions();
        loadPreferences();
    }

    /**
     * Needs contentView from inflateMenuView and the entries from createEntries.
     */
    private void setupTabs() {
        // Each call fills tab, preview and indicator for one entry and binds that kind's settings.
        // The calls do not depend on each other, so their order does not matter.
        setupOvalTab();
        setupRectTab();
        setupLineTab();
        setupArrowTab();
        setupIconTab();
    }

    /**
     * The color menu is bound to both the color group and the line-type group. The size slider is
     * bound to the same style and preview.
     */
    private void setupArrowTab() {
        ShapeEntry entry = entries.get(ShapeType.ARROW);
        entry.tab = contentView.findViewById(R.id.wb_menu_shape_tab_arrow);
        // Every tab uses the same color group id, so the lookup is scoped to this tab rather than
        // to contentView.
        RadioGroup colorGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_color_radio_group);
        SeekBar sizeBar = (SeekBar) entry.tab.findViewById(R.id.wb_menu_shape_arrow_sizeBar);
        entry.preview = (WBMenuPreview) entry.tab.findViewById(R.id.wb_menu_shape_arrow_preview);
        RadioGroup typeGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_shape_arrow_lineType_radioGroup);
        // The indicator is looked up in contentView, not inside the tab.
        entry.indicator = (ImageView) contentView.findViewById(R.id.wb_menu_shape_indicator_arrow);

        arrowColorSetting.bindShape(colorGroup, typeGroup, entry.shapeStyle, entry.preview, this);
        arrowSizeSetting.bind(sizeBar, entry.shapeStyle, entry.preview, this);
        // The listener works out the kind from the clicked view's id, so a separate instance per
        // indicator behaves the same as a shared one.
        entry.indicator.setOnClickListener(new IndicatorListener());
    }

    /**
     * Same steps as the arrow tab, using the line-specific ids and settings.
     */
    private void setupLineTab() {
        ShapeEntry entry = entries.get(ShapeType.LINE);
        entry.tab = contentView.findViewById(R.id.wb_menu_shape_tab_line);
        RadioGroup colorGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_color_radio_group);
        SeekBar sizeBar = (SeekBar) entry.tab.findViewById(R.id.wb_menu_shape_line_sizeBar);
        entry.preview = (WBMenuPreview) entry.tab.findViewById(R.id.wb_menu_shape_line_preview);
        RadioGroup typeGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_shape_line_lineType_radioGroup);
        entry.indicator = (ImageView) contentView.findViewById(R.id.wb_menu_shape_indicator_line);

        lineColorSetting.bindShape(colorGroup, typeGroup, entry.shapeStyle, entry.preview, this);
        lineSizeSetting.bind(sizeBar, entry.shapeStyle, entry.preview, this);
        entry.indicator.setOnClickListener(new IndicatorListener());
    }

    /**
     * Same steps as the arrow tab, using the oval-specific ids and settings.
     */
    private void setupOvalTab() {
        ShapeEntry entry = entries.get(ShapeType.OVAL);
        entry.tab = contentView.findViewById(R.id.wb_menu_shape_tab_oval);
        RadioGroup colorGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_color_radio_group);
        SeekBar sizeBar = (SeekBar) entry.tab.findViewById(R.id.wb_menu_shape_oval_sizeBar);
        entry.preview = (WBMenuPreview) entry.tab.findViewById(R.id.wb_menu_shape_oval_preview);
        RadioGroup typeGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_shape_oval_lineType_radioGroup);
        entry.indicator = (ImageView) contentView.findViewById(R.id.wb_menu_shape_indicator_oval);

        ovalColorSetting.bindShape(colorGroup, typeGroup, entry.shapeStyle, entry.preview, this);
        ovalSizeSetting.bind(sizeBar, entry.shapeStyle, entry.preview, this);
        entry.indicator.setOnClickListener(new IndicatorListener());
    }

    /**
     * Same steps as the arrow tab, using the rect-specific ids and settings.
     */
    private void setupRectTab() {
        ShapeEntry entry = entries.get(ShapeType.RECT);
        entry.tab = contentView.findViewById(R.id.wb_menu_shape_tab_rect);
        RadioGroup colorGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_color_radio_group);
        SeekBar sizeBar = (SeekBar) entry.tab.findViewById(R.id.wb_menu_shape_rect_sizeBar);
        entry.preview = (WBMenuPreview) entry.tab.findViewById(R.id.wb_menu_shape_rect_preview);
        RadioGroup typeGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_shape_rect_lineType_radioGroup);
        entry.indicator = (ImageView) contentView.findViewById(R.id.wb_menu_shape_indicator_rect);

        rectColorSetting.bindShape(colorGroup, typeGroup, entry.shapeStyle, entry.preview, this);
        rectSizeSetting.bind(sizeBar, entry.shapeStyle, entry.preview, this);
        entry.indicator.setOnClickListener(new IndicatorListener());
    }

    /**
     * Must run after initOptions has created the settings, because entries copy their references.
     * Run earlier, they would hold nulls, which the load, save and refresh loops skip without
     * error.
     */
    private void createEntries() {
        entries = new HashMap<ShapeType, ShapeEntry>();
        ShapeEntry entry = null;

        entry = new ShapeEntry();
        entry.sizeSetting = ovalSizeSetting;
        entry.colorSetting = ovalColorSetting;
        entry.shapeStyle = new IconShape(ShapeType.OVAL);
        entries.put(ShapeType.OVAL, entry);

        entry = new ShapeEntry();
        entry.sizeSetting = rectSizeSetting;
        entry.colorSetting = rectColorSetting;
        entry.shapeStyle = new IconShape(ShapeType.RECT);
        entries.put(ShapeType.RECT, entry);

        entry = new ShapeEntry();
        entry.sizeSetting = lineSizeSetting;
        entry.colorSetting = lineColorSetting;
        entry.shapeStyle = new IconShape(ShapeType.LINE);
        entries.put(ShapeType.LINE, entry);

        entry = new ShapeEntry();
        entry.sizeSetting = arrowSizeSetting;
        entry.colorSetting = arrowColorSetting;
        entry.shapeStyle = new IconShape(ShapeType.ARROW);
        entries.put(ShapeType.ARROW, entry);

        // The icon entry has no color menu; its radio slot is the stamp type menu.
        entry = new ShapeEntry();
        entry.sizeSetting = iconSizeSetting;
        entry.colorSetting = iconTypeSetting;
        entry.shapeStyle = new IconShape(ShapeType.ICON);
        entries.put(ShapeType.ICON, entry);
    }

    /**
     * Unlike the other tabs there is no line-type group. The tab's radio group is the stamp type
     * group, and it is bound with bind rather than bindShape.
     */
    private void setupIconTab() {
        ShapeEntry entry = entries.get(ShapeType.ICON);
        entry.tab = contentView.findViewById(R.id.wb_menu_shape_tab_icon);
        RadioGroup colorGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_shape_icon_type_radioGroup);
        SeekBar sizeBar = (SeekBar) entry.tab.findViewById(R.id.wb_menu_shape_icon_sizeBar);
        entry.preview = (WBMenuPreview) entry.tab.findViewById(R.id.wb_menu_shape_icon_preview);
        entry.indicator= (ImageView) contentView.findViewById(R.id.wb_menu_shape_indicator_icon);

        iconTypeSetting.bind(colorGroup, entry.shapeStyle, entry.preview, this);
        iconSizeSetting.bind(sizeBar, entry.shapeStyle, entry.preview, this);
        entry.indicator.setOnClickListener(new IndicatorListener());
    }

    @Override
    public void inflateMenuView() {
        // The base call runs first because the lines below use toolView and preview, which this
        // method does not set.
        super.inflateMenuView();
        contentView = host.inflateView(R.layout.wb_menu_shape);
        iconView = (ImageView) host.findViewById(R.id.wb_toolbar_shape);

        // The container's preview view is removed, and contentView is inserted as the first child in
        // its place.
        toolView.removeView(preview);
        // Index 0 places the menu content ahead of any children already in toolView.
        toolView.addView(contentView, 0);

        // Runs last because every lookup it makes goes through contentView.
        setupTabs();
    }

    @Override
    protected void savePreferences() {
        // Each setting writes its own keys through save; the entry and setting null checks keep a
        // missing entry from stopping the loop.
        SharedPreferences pref = host.getPaintStatePrefs();
        for(ShapeType type : ShapeType.values()) {
            ShapeEntry entry = entries.get(type);
            if (entry != null) {
                if (entry.colorSetting != null) {
                    entry.colorSetting.save(pref);
                }

                if (entry.sizeSetting != null) {
                    entry.sizeSetting.save(pref);
                }
            }
        }

        SharedPreferences.Editor editor = host.getPaintStatePrefs().edit();
        // If currentShape is null, the previously stored tab name is left in place.
        if (currentShape != null) {
            editor.putString("wb_shape_last_tab", currentShape.name());
        }
        // commit writes synchronously. Its boolean result is not checked.
        editor.commit();
    }

    @Override
    protected void onSelected() {
        // Refreshes every setting, not just the current one, so all tabs match their models when
        // the menu opens.
        for(ShapeType type : ShapeType.values()) {
            ShapeEntry entry = entries.get(type);
            if (entry != null) {
                if (entry.sizeSetting != null) {
                    entry.sizeSetting.refresh(this);
                }

                if (entry.colorSetting != null) {
                    entry.colorSetting.refresh(this);
                }
            }
        }

        // Assumes inflateMenuView has already filled in tab and indicator for this entry.
        ShapeEntry entry = entries.get(currentShape);
        // Only the current tab is shown here; hiding the old tab is done by IndicatorListener when
        // the kind changes.
        if (entry != null) {
            entry.tab.setVisibility(View.VISIBLE);
            entry.indicator.setSelected(true);
        }

        updateToolIcon(getColor(currentShape));
    }

    protected void initOptions() {
        // Each setting gets its own preference key, so kinds are saved and restored independently.
        ovalSizeSetting = new SliderMenu("wb_shape_oval_size", 10, 20);

        rectSizeSetting = new SliderMenu("wb_shape_rect_size", 10, 20);

        lineSizeSetting = new SliderMenu("wb_shape_line_size", 10, 20);

        arrowSizeSetting = new SliderMenu("wb_shape_arrow_size", 10, 20);

        iconSizeSetting = new SliderMenu("wb_shape_icon_size", 10, 20);

        ovalColorSetting = new ColorRadioMenu(host.getResources(), "wb_shape_oval_color",
                "wb_shape_oval_lineDashed", 3);
        rectColorSetting = new RectangleShapePalette(this, host.getResources(), "wb_shape_rect_color",
                "wb_shape_rect_lineDashed", 3);
        lineColorSetting = new LineShapePalette(this, host.getResources(), "wb_shape_line_color",
                "wb_shape_line_lineDashed", 3);
        arrowColorSetting = new ArrowShapePalette(this, host.getResources(), "wb_shape_arrow_color",
                "wb_shape_arrow_lineDashed", 3);
        iconTypeSetting = new StampMenu(host.getResources(), "wb_shape_icon_type", 5);

        // Called only after every setting exists, because entries copy these references.
        createEntries();
        // iconView is also set in inflateMenuView. It is needed here because loadPreferences runs from
        // the constructor, before inflation, and updates the icon.
        iconView = (ImageView) host.findViewById(R.id.wb_toolbar_shape);
    }

    public void loadPreferences() {
        SharedPreferences pref = host.getPaintStatePrefs();
        // Each setting loads its saved value straight into its kind's style, so getTool returns
        // configured styles even before the menu is inflated.
        for(ShapeType type : ShapeType.values()) {
            ShapeEntry entry = entries.get(type);
            if (entry != null) {
                if (entry.colorSetting != null) {
                    entry.colorSetting.load(pref, entry.shapeStyle);
                }

                if (entry.sizeSetting != null) {
                    entry.sizeSetting.load(pref, entry.shapeStyle);
                }
            }
        }

        // If nothing is stored, the default is the name of the first ShapeType constant; a stored
        // "LINE" gives ShapeType.LINE. valueOf throws IllegalArgumentException for a string that
        // is not a constant name.
        currentShape = ShapeType.valueOf(pref.getString("wb_shape_last_tab", ShapeType.values()[0].name()));
        updateToolIcon(getColor(currentShape));
    }

    @Override
    public Shape getTool() {
        // Returns the entry's own style object, the same one on every call for a given kind.
        return entries.get(currentShape).shapeStyle;
    }

    @Override
    public int getIconResource() {
        // The selected value is used directly as a drawable resource id, since updateToolIcon
        // passes it to setImageResource.
        return getColor(currentShape);
    }

    public int getColor(ShapeType type) {
        // Throws NullPointerException if type has no entry, including when type is null.
        return entries.get(type).colorSetting.getSelectedValue();
    }

    @Override
    public void updateToolIcon(int resource) {
        // Sets the same resource on the toolbar icon and on the host's minimized icon.
        iconView.setImageResource(resource);
        host.setMinimizedIcon(resource);
    }

    // Switches the visible shape tab when one of the indicators is tapped.
    private class IndicatorListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any id that is not one of the five indicators falls back to OVAL.
            ShapeType newType = ShapeType.OVAL;
            switch(v.getId()) {
                case R.id.wb_menu_shape_indicator_oval:
                    newType = ShapeType.OVAL;
                    break;

                case R.id.wb_menu_shape_indicator_rect:
                    newType = ShapeType.RECT;
                    break;

                case R.id.wb_menu_shape_indicator_line:
                    newType = ShapeType.LINE;
                    break;

                case R.id.wb_menu_shape_indicator_arrow:
                    newType = ShapeType.ARROW;
                    break;

                case R.id.wb_menu_shape_indicator_icon:
                    newType = ShapeType.ICON;
                    break;
            }

            // The old tab is hidden before the new one is shown. If the current indicator is
            // tapped again, old and new are the same entry, so the tab is hidden and then shown
            // again and stays visible.
            ShapeEntry old = entries.get(currentShape);
            old.indicator.setSelected(false);
            old.tab.setVisibility(View.GONE);

            ShapeEntry newEntry = entries.get(newType);
            newEntry.indicator.setSelected(true);
            newEntry.tab.setVisibility(View.VISIBLE);

            currentShape = newType;
            // The tool icon switches to the newly chosen kind's selected value.
            int color = getColor(currentShape);
            updateToolIcon(color);
        }
    }
}
