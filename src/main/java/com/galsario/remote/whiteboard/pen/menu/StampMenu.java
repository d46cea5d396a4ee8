/*
 * Radio menu for picking a stamp. Each stamp name from a resource array is paired by position with
 * three parallel lists (toolbar selector icon, menu drawable, draw subtype ordinal) into a
 * StampStyle keyed by that name. bind attaches one check listener to every radio button under the
 * group; a check updates selectedIndex, sets the icon shape's tool icon and subtype, and refreshes
 * the toolbar icon and preview. load restores the saved index and applies the same style to the
 * shape, save writes the index back, and refresh re-checks the button whose tag matches the
 * selected name.
 */
package com.galsario.remote.whiteboard.pen.menu;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.paint.IconShape;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StampMenu extends RadioMenu {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    /**
     * Null until initStyles runs; keyed by stamp name.
     */
    protected HashMap<String, StampStyle> stampStyles;

    /**
     * Styles are built here so getStyle has entries before bind or load.
     */
    public StampMenu(Resources resources, String prefKey, int defaultIndex) {
        super(resources, prefKey, defaultIndex);
        this.initStyles();
    }

    /**
     * Six entries whose order must match the names, menu icons and subtypes, because initStyles
     * pairs them by index.
     */
    private List<Integer> getShapeIcons() {
        return toIntList(new int[]{R.drawable.wb_shape_icon_heart_selector,
                R.drawable.wb_shape_icon_star_selector,
                R.drawable.wb_shape_icon_check_selector,
                R.drawable.wb_shape_icon_x_selector,
                R.drawable.wb_shape_icon_smile_selector,
                R.drawable.wb_shape_icon_point_selector});
    }

    private List<Integer> getMenuIcons() {
        return toIntList(new int[]{R.drawable.wb_menu_shape_heart,
                R.drawable.wb_menu_shape_star,
                R.drawable.wb_menu_shape_check,
                R.drawable.wb_menu_shape_delete,
                R.drawable.wb_menu_shape_smile,
                R.drawable.wb_menu_shape_arrow});
    }

    /**
     * Reads the resource array again on every call.
     */
    private List<String> getStampNames() {
        String[] names = resources.getStringArray(R.array.wb_stamp_name_table);
        return new SafeArrayList<>(Arrays.asList(names));
    }

    private void initStyles() {

        // This guard makes the build run only once.
        if (stampStyles != null) {
            return;
        }

        stampStyles = new HashMap();

        for (String name : getStampNames()) {
            // indexOf returns the first match, so a duplicated name gets the first position's
            // style, and the map holds one entry per name.
            int i = getStampNames().indexOf(name);
            stampStyles.put(name, new StampStyle(getShapeIcons().get(i), getMenuIcons().get(i), getDrawSubtypes().get(i)));
        }
    }

    @Override
    public int getSelectedValue() {
        // Returns the selector drawable id of the style whose name sits at selectedIndex, not the
        // index itself.
        return getStyle(getStampNames().get(selectedIndex)).selectorIcon;
    }

    /**
     * Subtypes are stored as enum ordinals, so reordering the enum changes the values stored in
     * each style.
     */
    protected List<Integer> getDrawSubtypes() {
        return toIntList(new int[]{
                WBCommands.StampSubtype.DRAW_SUBTYPE_STAMP_HEART.ordinal(),
                WBCommands.StampSubtype.DRAW_SUBTYPE_STAMP_STAR.ordinal(),
                WBCommands.StampSubtype.DRAW_SUBTYPE_STAMP_CHECK.ordinal(),
                WBCommands.StampSubtype.DRAW_SUBTYPE_STAMP_X.ordinal(),
                WBCommands.StampSubtype.DRAW_SUBTYPE_STAMP_SMILE.ordinal(),
                WBCommands.StampSubtype.DRAW_SUBTYPE_STAMP_POINTER.ordinal()
        });
    }

    @Override
    public void bind(RadioGroup radioGroup, Shape shape, WBMenuPreview preview, BaseToolMenu popMenu) {
        // The group is stored before the null check, so a null group clears the old reference and
        // no listener is created.
        this.radioGroup = radioGroup;
        if (this.radioGroup == null) {
            return;
        }

        // The shape must be an IconShape, or the cast throws ClassCastException.
        this.checkListener = new StampCheckListener((IconShape) shape, preview, popMenu);

        attachListener(this.radioGroup, this.checkListener);
    }

    private StampCheckListener checkListener;

    /**
     * Recurses so that buttons nested in layouts inside the group also get the single shared
     * listener.
     */
    private void attachListener(View view, StampCheckListener listener) {
        if (view instanceof RadioButton) {
            RadioButton radioBtn = (RadioButton) view;
            radioBtn.setOnCheckedChangeListener(listener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                attachListener(group.getChildAt(i), listener);
            }
        }
    }

    @Override
    public void refresh(BaseToolMenu popMenu) {
        // Looks up the button whose tag is the selected stamp's name.
        int selectedId = findIdByTag(radioGroup, getStampNames().get(selectedIndex));
        radioGroup.check(selectedId);
        RadioButton radioBtn = (RadioButton) radioGroup.findViewById(selectedId);
        if (radioBtn != null) {
            // Checking fires the shared listener, which applies the stamp unless this button is
            // already the one it recorded.
            radioBtn.setChecked(true);
        }
        popMenu.updateToolIcon(getSelectedValue());
    }

    @Override
    public void save(SharedPreferences prefs) {
        // Nothing is saved before bind has set a group.
        if (radioGroup == null || prefs == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefKey, selectedIndex);
        // commit writes synchronously and blocks until the preference file is updated.
        editor.commit();
    }

    @Override
    public void load(SharedPreferences prefs, Shape iconShape) {
        if (prefs == null || iconShape == null) {
            return;
        }
        selectedIndex = prefs.getInt(prefKey, defaultIndex);
        // When isIndexOutOfBounds reports the stored value as outside the name list, the default
        // index is used instead.
        if (isIndexOutOfBounds(getStampNames().size(), selectedIndex)) {
            selectedIndex = defaultIndex;
        }

        StampStyle style = getStyle(getStampNames().get(selectedIndex));
        // Applies the stamp's menu drawable and subtype to the tool, like a user check does, but
        // leaves the toolbar icon and preview untouched.
        Drawable menuIcon = resources.getDrawable(style.menuIcon);

        ((IconShape) iconShape).getTool().setIcon(menuIcon);
        ((IconShape) iconShape).getTool().setDrawSubtype(style.drawSubtype);

    }

    /**
     * Returns null when styles are missing or the name is unknown.
     */
    private StampStyle getStyle(String key) {
        return stampStyles != null ? stampStyles.get(key) : null;
    }

    private class StampCheckListener implements CompoundButton.OnCheckedChangeListener {
        private IconShape shape;
        private WBMenuPreview preview;
        /**
         * Last button this listener checked. RadioGroup only keeps its direct child buttons
         * exclusive, so buttons nested deeper are unchecked here by hand.
         */
        private CompoundButton checkedButton;
        private BaseToolMenu callback;

        public StampCheckListener(IconShape shape, WBMenuPreview preview, BaseToolMenu callback) {
            this.shape = shape;
            this.preview = preview;
            this.callback = callback;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            logger.trace("");
            // Unchecks also reach this listener and are ignored.
            if (!isChecked) {
                return;
            }

            // Checking the same button again changes nothing.
            if (checkedButton == compoundButton) { // already checked
                return;
            }

            if (checkedButton != null) { // uncheck the previously checked button
                // This re-enters the listener with isChecked false, which returns at once.
                checkedButton.setChecked(false);
            }
            checkedButton = compoundButton;

            // An untagged button still becomes the recorded one but applies no style.
            if (compoundButton.getTag() == null) {
                return;
            }
            String name = compoundButton.getTag().toString();
            // indexOf gives -1 when the tag is not in the name list.
            selectedIndex = getStampNames().indexOf(name);
            StampMenu.StampStyle style = getStyle(name);
            Drawable iconMenu = compoundButton.getResources().getDrawable(style.menuIcon);

            shape.getTool().setIcon(iconMenu);
            shape.getTool().setDrawSubtype(style.drawSubtype);
            // The toolbar shows the selector icon, then the preview redraws with the updated
            // shape.
            callback.updateToolIcon(style.selectorIcon);
            preview.setPaintState(shape);

        }
    }

    /**
     * One entry per stamp name, holding its selector drawable, menu drawable and subtype ordinal.
     */
    public class StampStyle {
        public int selectorIcon;
        public int menuIcon;
        public int drawSubtype;

        public StampStyle(int selectorIcon, int menuIcon, int drawSubtype) {
            this.selectorIcon = selectorIcon;
            this.menuIcon = menuIcon;
            this.drawSubtype = drawSubtype;
        }
    }
}
