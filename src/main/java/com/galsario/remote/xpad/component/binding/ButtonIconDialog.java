/*
 * Wizard page where the user picks the face shown on a gamepad button. Three tabs each hold a
 * GridView with its own IconAdapter: general icons, letters A to Z, and digits followed by F1 to
 * F12. A cell tap highlights the cell, previews it in representIconImg and writes the chosen
 * drawable's resource name to the button's foreground before calling applyEdits.
 * setWidgetAndRefresh shows the button's event icon and current foreground and refreshes the
 * modifier key indicators. It uses views and indicators created in bind, so bind must run first.
 */
package com.galsario.remote.xpad.component.binding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.xpad.GamepadUtil;
import com.galsario.remote.xpad.b.KeyIcon;
import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonIconDialog extends WizardPage implements AdapterView.OnItemClickListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-Xpad");

    /**
     * Wraps one drawable resource id per grid cell; the id -1 stands for the generated default key
     * drawable rather than a resource, and getView, setRepresentIcon and applyIcon each branch on
     * it.
     */
    private class IconItem {
        public int resId;

        public IconItem(int id) {
            this.resId = id;
        }
    }

    /**
     * Filled in tab order by initTabs, so indices 0, 1 and 2 match the tab indices reported by
     * tabHost.
     */
    List<GridView> gridViews;
    TabHost tabHost;
    /**
     * Array order is the grid position in the first tab; the leading -1 entry makes the first cell
     * show the button's own key drawable.
     */
    private IconItem[] iconItems = new IconItem[]{
            new IconItem(-1),
            new IconItem(0x0),
            new IconItem(R.drawable.csg_icon_app_windows),
            new IconItem(R.drawable.csg_icon_arrow_down),
            new IconItem(R.drawable.csg_icon_arrow_left),
            new IconItem(R.drawable.csg_icon_arrow_right),
            new IconItem(R.drawable.csg_icon_arrow_up),
            new IconItem(R.drawable.csg_icon_bookmark),
            new IconItem(R.drawable.csg_icon_close),
            new IconItem(R.drawable.csg_icon_confirm),
            new IconItem(R.drawable.csg_icon_copy),
            new IconItem(R.drawable.csg_icon_cursor_change),
            new IconItem(R.drawable.csg_icon_cut),
            new IconItem(R.drawable.csg_icon_dashboard),
            new IconItem(R.drawable.csg_icon_dash),
            new IconItem(R.drawable.csg_icon_delete),
            new IconItem(R.drawable.csg_icon_email),
            new IconItem(R.drawable.csg_icon_eraser),
            new IconItem(R.drawable.csg_icon_finder),
            new IconItem(R.drawable.csg_icon_folder),
            new IconItem(R.drawable.csg_icon_full_screen),
            new IconItem(R.drawable.csg_icon_healing_potion),
            new IconItem(R.drawable.csg_icon_health_bar),
            new IconItem(R.drawable.csg_icon_help),
            new IconItem(R.drawable.csg_icon_hide_cursor),
            new IconItem(R.drawable.csg_icon_hold_position),
            new IconItem(R.drawable.csg_icon_home),
            new IconItem(R.drawable.csg_icon_info),
            new IconItem(R.drawable.csg_icon_inventory),
            new IconItem(R.drawable.csg_icon_jump),
            new IconItem(R.drawable.csg_icon_keyboard),
            new IconItem(R.drawable.csg_icon_long_pass),
            new IconItem(R.drawable.csg_icon_look_down),
            new IconItem(R.drawable.csg_icon_look_up),
            new IconItem(R.drawable.csg_icon_map),
            new IconItem(R.drawable.csg_icon_menu),
            new IconItem(R.drawable.csg_icon_mission_control),
            new IconItem(R.drawable.csg_icon_mouse),
            new IconItem(R.drawable.csg_icon_move_left_a_space),
            new IconItem(R.drawable.csg_icon_move_right_a_space),
            new IconItem(R.drawable.csg_icon_music),
            new IconItem(R.drawable.csg_icon_new_file),
            new IconItem(R.drawable.csg_icon_next),
            new IconItem(R.drawable.csg_icon_paste),
            new IconItem(R.drawable.csg_icon_pen),
            new IconItem(R.drawable.csg_icon_play_pause),
            new IconItem(R.drawable.csg_icon_previous),
            new IconItem(R.drawable.csg_icon_print),
            new IconItem(R.drawable.csg_icon_redo),
            new IconItem(R.drawable.csg_icon_refresh),
            new IconItem(R.drawable.csg_icon_save),
            new IconItem(R.drawable.csg_icon_search),
            new IconItem(R.drawable.csg_icon_select_all),
            new IconItem(R.drawable.csg_icon_shoot),
            new IconItem(R.drawable.csg_icon_short_pass),
            new IconItem(R.drawable.csg_icon_show_cursor),
            new IconItem(R.drawable.csg_icon_show_hide_annotations),
            new IconItem(R.drawable.csg_icon_skills),
            new IconItem(R.drawable.csg_icon_start),
            new IconItem(R.drawable.csg_icon_stop),
            new IconItem(R.drawable.csg_icon_switch_apps),
            new IconItem(R.drawable.csg_icon_throw_ball),
            new IconItem(R.drawable.csg_icon_town_portal),
            new IconItem(R.drawable.csg_icon_turn_left),
            new IconItem(R.drawable.csg_icon_turn_right),
            new IconItem(R.drawable.csg_icon_undo),
            new IconItem(R.drawable.csg_icon_user),
            new IconItem(R.drawable.csg_icon_volume_down),
            new IconItem(R.drawable.csg_icon_volume_up),
            new IconItem(R.drawable.csg_icon_zoom_in),
            new IconItem(R.drawable.csg_icon_zoom_out)
    };

    /**
     * Second tab, letters A to Z at positions 0 to 25.
     */
    private IconItem[] alphabetItems = new IconItem[]{
            new IconItem(R.drawable.csg_icon_a),
            new IconItem(R.drawable.csg_icon_b),
            new IconItem(R.drawable.csg_icon_c),
            new IconItem(R.drawable.csg_icon_d),
            new IconItem(R.drawable.csg_icon_e),
            new IconItem(R.drawable.csg_icon_f),
            new IconItem(R.drawable.csg_icon_g),
            new IconItem(R.drawable.csg_icon_h),
            new IconItem(R.drawable.csg_icon_i),
            new IconItem(R.drawable.csg_icon_j),
            new IconItem(R.drawable.csg_icon_k),
            new IconItem(R.drawable.csg_icon_l),
            new IconItem(R.drawable.csg_icon_m),
            new IconItem(R.drawable.csg_icon_n),
            new IconItem(R.drawable.csg_icon_o),
            new IconItem(R.drawable.csg_icon_p),
            new IconItem(R.drawable.csg_icon_q),
            new IconItem(R.drawable.csg_icon_r),
            new IconItem(R.drawable.csg_icon_s),
            new IconItem(R.drawable.csg_icon_t),
            new IconItem(R.drawable.csg_icon_u),
            new IconItem(R.drawable.csg_icon_v),
            new IconItem(R.drawable.csg_icon_w),
            new IconItem(R.drawable.csg_icon_x),
            new IconItem(R.drawable.csg_icon_y),
            new IconItem(R.drawable.csg_icon_z),
    };
    /**
     * Digits 0 to 9 take positions 0 to 9 of the third tab, ahead of the function keys.
     */
    private IconItem[] numberItems = new IconItem[]{
            new IconItem(R.drawable.csg_icon_0),
            new IconItem(R.drawable.csg_icon_1),
            new IconItem(R.drawable.csg_icon_2),
            new IconItem(R.drawable.csg_icon_3),
            new IconItem(R.drawable.csg_icon_4),
            new IconItem(R.drawable.csg_icon_5),
            new IconItem(R.drawable.csg_icon_6),
            new IconItem(R.drawable.csg_icon_7),
            new IconItem(R.drawable.csg_icon_8),
            new IconItem(R.drawable.csg_icon_9),
    };

    /**
     * Appended after the digits in the third tab, so F1 is position 10 and F12 is position 21.
     */
    private IconItem[] functionKeyItems = new IconItem[]{
            new IconItem(R.drawable.csg_icon_f1),
            new IconItem(R.drawable.csg_icon_f2),
            new IconItem(R.drawable.csg_icon_f3),
            new IconItem(R.drawable.csg_icon_f4),
            new IconItem(R.drawable.csg_icon_f5),
            new IconItem(R.drawable.csg_icon_f6),
            new IconItem(R.drawable.csg_icon_f7),
            new IconItem(R.drawable.csg_icon_f8),
            new IconItem(R.drawable.csg_icon_f9),
            new IconItem(R.drawable.csg_icon_f10),
            new IconItem(R.drawable.csg_icon_f11),
            new IconItem(R.drawable.csg_icon_f12),
    };

    private IconItem[] keyItems = new IconItem[]{
            new IconItem(R.drawable.csg_icon_alt_l),
            new IconItem(R.drawable.csg_icon_alt_r),
            new IconItem(R.drawable.csg_icon_backspace),
            new IconItem(R.drawable.csg_icon_caps_lock),
            new IconItem(R.drawable.csg_icon_ctrl_l),
            new IconItem(R.drawable.csg_icon_ctrl_r),
            new IconItem(R.drawable.csg_icon_del),
            new IconItem(R.drawable.csg_icon_end),
            new IconItem(R.drawable.csg_icon_enter),
            new IconItem(R.drawable.csg_icon_esc),
            new IconItem(R.drawable.csg_icon_home),
            new IconItem(R.drawable.csg_icon_insert),
            new IconItem(R.drawable.csg_icon_num_lock),
            new IconItem(R.drawable.csg_icon_pagedown),
            new IconItem(R.drawable.csg_icon_pageup),
            new IconItem(R.drawable.csg_icon_shift_l),
            new IconItem(R.drawable.csg_icon_shift_r),
            new IconItem(R.drawable.csg_icon_space),
            new IconItem(R.drawable.csg_icon_tab),
    };

    /**
     * Modifier indicators built in initKeyCombinations and updated from the widget in
     * setWidgetAndRefresh.
     */
    private EventIndicator winKeyPicker;
    private EventIndicator macKeyPicker;
    private EventIndicator ctrlKeyPicker;
    private EventIndicator altKeyPicker;
    private EventIndicator shiftKeyPicker;
    private EventIndicator optKeyPicker;
    private ImageView representIconImg;
    private ImageView buttonEventImg;
    /**
     * Drawable id resolved from the button's stored foreground name; zero or below means no
     * drawable could be resolved.
     */
    private int foregroundUpRes;
    /**
     * Icon id for the button's primary event code; it is also the foreground name written when the
     * -1 cell is picked.
     */
    private int currentIconRes;
    /**
     * Drawable built from currentIconRes and the button; shown for the -1 cell and whenever the
     * button has no resolvable foreground.
     */
    private Drawable defaultIcon;

    /**
     * One adapter per grid; it remembers the selected position together with the tab that was
     * current when that cell was chosen.
     */
    class IconAdapter extends ArrayAdapter<IconItem> {
        private int selectedPosition = -1;
        private int selectedTab = -1;

        public IconAdapter(Context context, int resource, List<IconItem> typeitems) {
            super(context, resource, typeitems);
        }

        /**
         * Records the selection and redraws the grid, so the old cell loses and the new one gains
         * the activated state.
         */
        public void select(int position, int tab) {
            selectedPosition = position;
            selectedTab = tab;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            ImageView iconImg = null;
            // A new cell gets fit-center scaling, a wrap-content size and the selector background;
            // a recycled cell already has them.
            if (null == cv) {
                iconImg = new ImageView(getContext());
                iconImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconImg.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
                iconImg.setBackgroundResource(R.drawable.gamepad_editor_widget_selector);
                iconImg.setTag(getItem(position));
            } else {
                iconImg = (ImageView) cv;
                // The tag is reset on recycled views too, because onItemClick reads the IconItem
                // from the clicked view's tag and a recycled view may now show a different
                // position.
                iconImg.setTag(getItem(position));
            }

            int id = getItem(position).resId;
            if (-1 == id) {
                iconImg.setImageDrawable(defaultIcon);
            } else {
                iconImg.setImageResource(id);
            }

            // A cell is activated only when it is the selected position and the current tab is the
            // one recorded by select; after select(4, 0), cell 4 renders inactive if this grid
            // redraws while tab 2 is current.
            if (position != selectedPosition) {
                iconImg.setActivated(false);
            } else {
                iconImg.setActivated(selectedTab == tabHost.getCurrentTab());
            }

            return iconImg;
        }

        /**
         * Drops the highlighted position but keeps the recorded tab; -1 never matches a real
         * position.
         */
        public void clearSelection() {
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    private int selectedIndex = -1;

    public ButtonIconDialog(View nrm, int pageResultCode, PageListener listener, Context context) {
        super(nrm, pageResultCode, listener, context);
    }

    /**
     * Replaces the page title with the edit-icon string.
     */
    @Override
    protected void refresh() {
        ((TextView) (view.findViewById(R.id.dialog_title))).setText(view.getResources().getString(R.string.xpad_wizard_select_icon_edit));
    }

    @Override
    protected WidgetInfo getWidget() {
        return super.getWidget();
    }

    /**
     * The IconItem comes from the cell's tag; only the clicked grid's adapter records the new
     * selection with the current tab, so other grids keep any earlier one, and then the preview
     * and the widget's foreground are set from the same item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        logger.trace("GamepadEditorButtonAddDialog::onItemClick position:" + position + " id:" + id);
        IconItem item = (IconItem) v.getTag();

        IconAdapter adapter = (IconAdapter) parent.getAdapter();
        adapter.select(position, tabHost.getCurrentTab());

        setRepresentIcon(item.resId);
        applyIcon(item);
    }

    /**
     * Creates one indicator per modifier from its event codes, icons and the ids of its image and
     * concat views; ctrl, alt and shift get distinct left and right codes and icons, while win,
     * mac and opt pass the same code and icon twice.
     */
    private void initKeyCombinations(Context context) {
        representIconImg = (ImageView) view.findViewById(R.id.represent_icon_img);
        buttonEventImg = (ImageView) view.findViewById(R.id.button_event_img);
        winKeyPicker = new EventIndicator(EventCode.KEYCODE_LEFT_WIN, EventCode.KEYCODE_LEFT_WIN, R.drawable.csg_icon_win, R.drawable.csg_icon_win,
                view, R.id.key_combination_win_img, R.id.key_combination_win_concat);
        macKeyPicker = new EventIndicator(EventCode.KEYCODE_MAC, EventCode.KEYCODE_MAC, R.drawable.csg_icon_mac, R.drawable.csg_icon_mac, view,
                R.id.key_combination_cmd_img, R.id.key_combination_cmd_concat);
        optKeyPicker = new EventIndicator(EventCode.KEYCODE_OPTION, EventCode.KEYCODE_OPTION, R.drawable.csg_icon_opt, R.drawable.csg_icon_opt,
                view, R.id.key_combination_opt_img, R.id.key_combination_opt_concat);
        ctrlKeyPicker = new EventIndicator(EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_RIGHT_CTRL, R.drawable.csg_icon_ctrl_l, R.drawable.csg_icon_ctrl_r,
                view, R.id.key_combination_ctrl_img, R.id.key_combination_ctrl_concat);
        altKeyPicker = new EventIndicator(EventCode.KEYCODE_LEFT_ALT, EventCode.KEYCODE_RIGHT_ALT, R.drawable.csg_icon_alt_l, R.drawable.csg_icon_alt_r,
                view, R.id.key_combination_alt_img, R.id.key_combination_alt_concat);
        shiftKeyPicker = new EventIndicator(EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_RIGHT_SHIFT, R.drawable.csg_icon_shift_l, R.drawable.csg_icon_shift_r,
                view, R.id.key_combination_shift_img, R.id.key_combination_shift_concat);

    }

    /**
     * Sets resultCode to the appearance page layout id, then builds the tabs and the modifier
     * indicators that setWidgetAndRefresh relies on.
     */
    @Override
    protected void bind(Context context) {
        resultCode = R.layout.xpad_wizard_keys_appearance_page;
        initTabs(context);
        initKeyCombinations(context);
    }

    protected void initTabs(Context context) {
        gridViews = new ArrayList();
        tabHost = (TabHost) view.findViewById(R.id.editor_key_button_tabhost);
        // A TabHost found by id needs setup before addTab can be called.
        tabHost.setup();
        // Each tab's content id is a GridView, so the adapter set below on that same view is what
        // the tab displays.
        tabHost.addTab(tabHost.newTabSpec("Icon")
                .setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_icon))
                .setContent(R.id.editor_button_represent_tab_icon));

        GridView gv = (GridView) view.findViewById(R.id.editor_button_represent_tab_icon);
        // Arrays.asList gives a fixed-size list, so adding or removing items through this adapter
        // would throw.
        gv.setAdapter(new IconAdapter(context,
                0,
                Arrays.asList(iconItems)));
        gv.setOnItemClickListener(this);
        gridViews.add(gv);

        tabHost.addTab(tabHost.newTabSpec("Alphabet")
                .setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_a_z))
                .setContent(R.id.editor_button_represent_tab_a_z));

        gv = (GridView) view.findViewById(R.id.editor_button_represent_tab_a_z);
        gv.setAdapter(new IconAdapter(context,
                0,
                Arrays.asList(alphabetItems)));
        gv.setOnItemClickListener(this);
        gridViews.add(gv);


        // The tab label joins the digit and function-key strings with a slash.
        tabHost.addTab(tabHost.newTabSpec("Number")
                .setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_0_9)
                        .concat("/")
                        .concat(context.getString(R.string.xpad_editor_add_dlg_tab_f1_f12)))
                .setContent(R.id.editor_button_represent_tab_0_9_f1_f12));

        gv = (GridView) view.findViewById(R.id.editor_button_represent_tab_0_9_f1_f12);
        List l1 = Arrays.asList(numberItems);
        List l2 = Arrays.asList(functionKeyItems);

        // Both arrays are copied into one ArrayList so a single grid shows the digits first and
        // then the F keys.
        List l = new ArrayList();
        l.addAll(l1);
        l.addAll(l2);
        gv.setAdapter(new IconAdapter(context, 0, l));
        gv.setOnItemClickListener(this);
        gridViews.add(gv);


        tabHost.setOnTabChangedListener(new TabChangeListener2(this));
        DisplayUtils.setTabTextSize(tabHost, 24.0f);
    }

    @Override
    protected void setWidgetAndRefresh(WidgetInfo wi, boolean newWidgetInfo) {
        // The widget field is read after this call; a null widget info returns here and leaves the
        // previews and indicators as they were.
        super.setWidgetAndRefresh(wi, newWidgetInfo);
        if (null == wi) {
            return;
        }
        // The try inside a single-pass loop means any failure while resolving icons is logged and
        // the remaining icon steps are skipped, while the indicator updates below still run.
        do {
            try {
                EditorButtonInfo button = (EditorButtonInfo) widget;
                // KeyIcon maps the primary event code to an icon id, which is also shown in
                // buttonEventImg.
                currentIconRes = KeyIcon.iconFor(button.getPrimaryEvent().eCode);
                buttonEventImg.setImageResource(currentIconRes);

                defaultIcon = GamepadUtil.createKeyDrawable(currentIconRes, button, view);
                foregroundUpRes = resources.getDrawableId(((EditorButtonInfo) widget).getForegroundUp());
                // A foreground equal to the event icon shows the generated defaultIcon, the same
                // drawable the -1 cell shows; other resolved foregrounds show as plain resources,
                // and an unresolved one (zero or below) falls back to defaultIcon.
                if (foregroundUpRes > 0) {
                    if (foregroundUpRes == currentIconRes && null != defaultIcon) {
                        representIconImg.setImageDrawable(defaultIcon);
                    } else {
                        representIconImg.setImageResource(foregroundUpRes);
                    }
                } else {
                    representIconImg.setImageDrawable(defaultIcon);
                }
            } catch (Exception e) {
                logger.warn("ButtonIconDialog::setWidgetAndRefresh failed to resolve icon", e);
            }
        } while (false);
        winKeyPicker.updateVisibility((EditorButtonInfo) widget);
        macKeyPicker.updateVisibility((EditorButtonInfo) widget);
        optKeyPicker.updateVisibility((EditorButtonInfo) widget);
        ctrlKeyPicker.updateVisibility((EditorButtonInfo) widget);
        shiftKeyPicker.updateVisibility((EditorButtonInfo) widget);
        altKeyPicker.updateVisibility((EditorButtonInfo) widget);
    }

    private void applyIcon(IconItem item) {
        // With no widget yet, a fresh button info is created so the chosen icon still has a
        // target.
        if (null == widget) {
            widget = new EditorButtonInfo();
        }

        EditorButtonInfo buttonInfo = (EditorButtonInfo) widget;
        // The -1 cell stores the name of the event icon resolved in setWidgetAndRefresh, other
        // cells store their own resource name, and applyEdits is then called on the button.
        if (item.resId == -1) {
            buttonInfo.setForeground(resources.getResourceName(currentIconRes));
        } else {
            buttonInfo.setForeground(resources.getResourceName(item.resId));
        }

        buttonInfo.applyEdits();
    }

    /**
     * The -1 id previews the generated default drawable; any other id first clears the current
     * drawable, such as a previously shown defaultIcon, and then loads the resource.
     */
    private void setRepresentIcon(int iconId) {
        if (-1 == iconId) {
            representIconImg.setImageDrawable(defaultIcon);
        } else {
            representIconImg.setImageDrawable(null);
            representIconImg.setImageResource(iconId);
        }
    }
}
