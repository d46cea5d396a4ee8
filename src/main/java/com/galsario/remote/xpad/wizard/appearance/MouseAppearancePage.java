/*
 * Shows a wizard page that sets how a mouse button or wheel looks and fires, by editing an
 * EditorButtonInfo. When a widget arrives, setWidgetAndRefresh builds two bindings.
 * TriggerModeBinding maps the button's toggle, repeat and trigger settings to one spinner choice,
 * and ColorBinding maps its background drawables to a cell of a two-entry color grid. getWidget
 * writes both bindings, fixed background names and the typed name back into the widget before
 * returning it. For that reason a non-null widget must have been set before getWidget runs.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.Arrays;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// In:EditorButtonInfo
public class MouseAppearancePage extends WizardPage {
    /**
     * Also used by the static TriggerModeBinding to trace spinner callbacks.
     */
    private static final Logger log = LoggerFactory.getLogger("ST-Xpad");
    /**
     * Rebuilt on each call to setWidgetAndRefresh with a non-null widget, and read by
     * saveToButton.
     */
    private ColorBinding colorBinding;
    private TriggerModeBinding triggerModeBinding;
    private TextView titleView;
    private TextView componentNameView;
    private ImageView previewKeyView;
    private TextView whatIsThisLink;

    public MouseAppearancePage(View view, int resourceId, PageListener listener, Context context) {
        super(view, resourceId, listener, context);
    }

    @Override
    protected void refresh() {
        titleView.setText(R.string.xpad_wizard_edit);
    }

    @Override
    protected WidgetInfo getWidget() {
        // Copies the on-screen choices into the current widget before the base class returns it,
        // and a null widget is left untouched.
        saveToButton((EditorButtonInfo) widget);

        return super.getWidget();
    }

    private void bindViews(Context context) {
        // Views are looked up once at bind time, and the title starts as the define string that
        // setWidgetAndRefresh later extends.
        titleView = (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
        componentNameView = (TextView) view.findViewById(R.id.editor_component_name);
        previewKeyView = (ImageView) view.findViewById(R.id.editor_component_preview_key);
        titleView.setText(R.string.xpad_wizard_define);

        whatIsThisLink = (TextView) view.findViewById(R.id.xpad_wizard_what_is_this_link);
        // Wraps the layout's own link text in an underline tag so it reads as a link.
        whatIsThisLink.setText(Html.fromHtml("<u>" + whatIsThisLink.getText().toString() + "</u>"));
        whatIsThisLink.setOnClickListener(new LinkClickListener(this));
    }

    @Override
    protected void bind(Context context) {
        bindViews(context);
    }

    @Override
    protected void setWidgetAndRefresh(WidgetInfo widget, boolean isUpdate) {
        super.setWidgetAndRefresh(widget, isUpdate);

        // With no widget only the base class update runs and the bindings are not rebuilt.
        if (widget == null)
            return;

        EditorButtonInfo editInfo = (EditorButtonInfo) this.widget;

        // New bindings replace those of any earlier widget and register their listeners again on
        // the same spinner and grid.
        triggerModeBinding = new TriggerModeBinding(view);
        triggerModeBinding.loadFrom(editInfo);
        colorBinding = new ColorBinding(view, previewKeyView);
        colorBinding.loadColors(editInfo);

        // Fallback label for a primary event that is none of the four mouse events below. It then
        // shows only on the add button and in the empty-name case, and is never added to the
        // title.
        String target = "Key";
        EventCode eventCode = editInfo.getPrimaryEvent().eCode;
        // Each call appends one more label, so the title keeps growing unless bindViews or refresh
        // has reset it first.
        if (eventCode == EventCode.LEFT_BUTTON_CLICK) {
            target = view.getResources().getString(R.string.xpad_wizard_define_lbutton);
            titleView.append(" " + target);
        } else if (eventCode == EventCode.RIGHT_BUTTON_CLICK) {
            target = view.getResources().getString(R.string.xpad_wizard_define_rbutton);
            titleView.append(" " + target);
        } else if (eventCode == EventCode.MIDDLE_BUTTON_CLICK) {
            target = view.getResources().getString(R.string.xpad_wizard_define_mbutton);
            titleView.append(" " + target);
        } else if (eventCode == EventCode.MOUSE_WHEEL) {
            target = view.getResources().getString(R.string.xpad_wizard_define_wheel);
            titleView.append(" " + target);
        }

        // Only a new widget gets the add caption plus target on the action button, and an update
        // leaves the button text alone.
        if (!isUpdate) {
            button.setText(R.string.xpad_wizard_add);
            button.append(" " + target);
        }

        // An empty or null name falls back to the target label, so saving without editing stores
        // that label as the name.
        if (!TextUtils.isEmpty(editInfo.getName())) {
            componentNameView.setText(editInfo.getName());
        } else {
            componentNameView.setText(target);
        }
    }

    private void saveToButton(EditorButtonInfo target) {
        if (target == null)
            return;

        triggerModeBinding.saveTo(target);
        colorBinding.saveColors(target);

        // The background is always stored as the same released and pressed-blue resource names,
        // whatever color was picked, and the pick itself survives only as the index written by
        // saveColors.
        target.setEditedBackground(resources.getResourceName(R.drawable.std_gp_bg_released),
                resources.getResourceName(R.drawable.std_gp_bg_pressed_blue));

        // Whatever the field shows is saved, including the fallback label set in
        // setWidgetAndRefresh.
        String name = componentNameView.getText().toString();
        target.setName(name);

        target.applyEdits();
    }

    /**
     * Keeps the chosen background pair in step between the grid, the preview image and the
     * widget's color index. The selection is one of the colorPairs objects, read back from a grid
     * cell's tag.
     */
    private class ColorBinding implements AdapterView.OnItemClickListener {
        private ImageView preview;
        private GridView colorGrid;
        private ColorPair selectedColor;
        /**
         * Array order is the stored color index: 0 is the default pair and 1 the light-blue pair,
         * each built as pressed then released.
         */
        private ColorPair[] colorPairs = { new ColorPair(R.drawable.std_mouse_bg_pressed, R.drawable.std_mouse_bg_released),
                new ColorPair(R.drawable.std_mouse_bg_pressed_light_blue, R.drawable.std_mouse_bg_released_light_blue), };

        public ColorBinding(View view, ImageView previewView) {
            colorGrid = (GridView) view.findViewById(R.id.xpad_color_table);

            // Resource 0 is never inflated because ColorAdapter builds its own cells.
            colorGrid.setAdapter(new ColorAdapter(view.getContext(), 0, Arrays.asList(colorPairs)));

            colorGrid.setOnItemClickListener(this);

            preview = previewView;
        }

        public void loadColors(EditorButtonInfo target) {
            if (target == null)
                return;

            target.asButtonInfo();
            // Background names are turned into drawable ids so they can be compared with the grid
            // pairs.
            int releasedColor = resources.getDrawableId(target.getBackgroundUp());
            target.asButtonInfo();
            int pressedColor = resources.getDrawableId(target.getBackgroundDown());

            // Built pressed first to match the ColorPair argument order.
            ColorPair centralColor = new ColorPair(pressedColor, releasedColor);
            int selectedIndex = -1;
            for (int i = 0; i < colorPairs.length; i++) {
                if (centralColor.matches(colorPairs[i])) {
                    selectedIndex = i;
                    break;
                }
            }

            if (selectedIndex >= 0) {
                // A new cell from the adapter carries that position's ColorPair in its tag, which
                // is the same object as colorPairs[selectedIndex].
                selectedColor = (ColorPair) colorGrid.getAdapter().getView(selectedIndex, null, null).getTag();
                preview.setBackgroundResource(selectedColor.upColor);
            } else {
                // When the backgrounds match no pair, the stored color index picks the cell, so
                // getBGColor must be 0 or 1 here.
                selectedColor = (ColorPair) colorGrid.getAdapter().getView(target.getBGColor(), null, null).getTag();
            }

            // The preview always shows the released drawable of the chosen pair.
            preview.setBackgroundResource(selectedColor.upColor);

            int imgId = resources.getDrawableId(target.getForegroundUp());
            // Only a positive id is applied, and otherwise the preview keeps its current image.
            if (imgId > 0) {
                preview.setImageResource(imgId);
            }
        }

        /**
         * No selection stores index 0, and a selection that matches no entry leaves the stored
         * index unchanged; for example, picking the light-blue cell stores 1.
         */
        public void saveColors(EditorButtonInfo target) {
            if (target == null)
                return;

            if (null == selectedColor) {
                target.setBGColor(0);
            } else {
                for (int i = 0; i < colorPairs.length; i++) {
                    if (selectedColor.matches(colorPairs[i])) {
                        target.setBGColor(i);
                        break;
                    }
                }
            }
        }

        /**
         * Two drawable ids, released (up) and pressed (down), compared by matches on both ids
         * rather than by identity.
         */
        private class ColorPair {
            public int upColor;
            public int downColor;

            public ColorPair(int downColor, int upColor) {
                this.downColor = downColor;
                this.upColor = upColor;
            }

            public boolean matches(ColorPair other) {
                if (null == other)
                    return false;

                return this.downColor == other.downColor && this.upColor == other.upColor;
            }
        }

        private class ColorAdapter extends ArrayAdapter<ColorPair> {

            public ColorAdapter(Context context, int resource, List<ColorPair> objects) {
                super(context, resource, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView colorView = null;
                // A reused view gets the image and tag of its new position.
                if (convertView == null) {
                    colorView = new ImageView(getContext());
                    colorView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    colorView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    colorView.setImageResource(getItem(position).upColor);
                    colorView.setTag(getItem(position));
                } else {
                    colorView = (ImageView) convertView;
                    colorView.setImageResource(getItem(position).upColor);
                    colorView.setTag(getItem(position));
                }
                return colorView;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (null == view)
                return;

            // The clicked cell's tag becomes the selection, and a cell with no ColorPair tag
            // clears it, which then saves index 0.
            selectedColor = (ColorPair) view.getTag();
            if (null != selectedColor) {
                preview.setBackgroundResource(selectedColor.upColor);
            }
        }
    }

    /**
     * Maps a button's toggle flag, repeat policy and trigger type to one of five spinner choices
     * and back. Spinner positions equal TriggerMode ordinals, so the order of the constants below
     * is the order in the list.
     */
    static class TriggerModeBinding implements AdapterView.OnItemSelectedListener {
        enum TriggerMode {
            //@formatter:off
            REPEAT_NONE(R.string.xpad_wizard_component_trigger_press_release),
            REPEAT_ALL(R.string.xpad_wizard_component_trigger_press_release_repeat),
            TOGGLE(R.string.xpad_wizard_component_toggle_button),
            ON_DOWN(R.string.xpad_wizard_component_trigger_press),
            ON_UP(R.string.xpad_wizard_component_trigger_release);
            //@formatter:on

            private final int labelRes;
            /**
             * Null until loadLabel runs, and toString returns it. Because it is held on the shared
             * enum constants, every binding sees the last labels loaded.
             */
            private String label;

            private TriggerMode(int resId) {
                labelRes = resId;
            }

            public void loadLabel(Resources from) {
                label = from.getString(labelRes);
            }

            @Override
            public String toString() {
                return label;
            }
        };

        private TriggerMode[] modes = TriggerMode.values();
        private ArrayAdapter<TriggerMode> adapter;
        /**
         * Result of the last loadFrom, whereas saveTo uses selectedMode, which follows the
         * spinner.
         */
        private TriggerMode mode;

        private Spinner modeSpinner;
        /**
         * Starts at REPEAT_NONE, the first constant, and afterwards changes only through
         * onItemSelected.
         */
        private TriggerMode selectedMode;

        public TriggerModeBinding(View viewRef) {
            Resources resources = viewRef.getResources();

            for (TriggerMode m : modes) {
                m.loadLabel(resources);
            }

            // The spinner item layouts show toString, which is why the labels are loaded before
            // the adapter is built.
            adapter = new ArrayAdapter<TriggerMode>(viewRef.getContext(), android.R.layout.simple_spinner_item, modes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            modeSpinner = (Spinner) viewRef.findViewById(R.id.editor_component_trigger_mode_selector);
            modeSpinner.setAdapter(adapter);
            modeSpinner.setOnItemSelectedListener(this);
            selectedMode = TriggerMode.values()[0];

        }

        /**
         * Toggle comes before repeat, and repeat ALL comes before the trigger type. For example,
         * toggle off with repeat ALL and trigger DOWN gives REPEAT_ALL, toggle off with no ALL
         * repeat and trigger UP gives ON_UP, and any other trigger keeps REPEAT_NONE.
         */
        public void loadFrom(EditorButtonInfo from) {
            if (from == null)
                return;

            from.asButtonInfo();

            mode = TriggerMode.REPEAT_NONE;
            if (from.getToggleMode()) {
                mode = TriggerMode.TOGGLE;
            } else {
                switch (from.getRepeatPolicy().eMode) {

                    case ALL:
                        mode = TriggerMode.REPEAT_ALL;
                        break;
                    default:
                        switch (from.getTrigger()) {
                            case DOWN:
                                mode = TriggerMode.ON_DOWN;
                                break;
                            case UP:
                                mode = TriggerMode.ON_UP;
                                break;
                            case DEFAULT:
                                mode = TriggerMode.REPEAT_NONE;
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }

            // Moves the spinner to the mode's position, and selectedMode changes only when the
            // spinner reports that selection.
            modeSpinner.setSelection(mode.ordinal());
        }

        /**
         * Starts from press-and-release defaults and changes only the fields of the chosen mode.
         * For example, REPEAT_ALL writes repeat ALL with both delays at 50, a DEFAULT trigger and
         * toggle off, while TOGGLE writes no repeat, both delays at 0, a DEFAULT trigger and
         * toggle on.
         */
        public void saveTo(EditorButtonInfo to) {
            boolean toggleMode = false;

            DeviceInfo.RepeatMode rMode = DeviceInfo.RepeatMode.NONE;
            int minDelay = 0;
            ButtonInfo.TriggerType triggerType = ButtonInfo.TriggerType.DEFAULT;

            switch (selectedMode) {
                case ON_DOWN:
                    triggerType = ButtonInfo.TriggerType.DOWN;
                    break;
                case ON_UP:
                    triggerType = ButtonInfo.TriggerType.UP;
                    break;
                case REPEAT_ALL:
                    rMode = DeviceInfo.RepeatMode.ALL;
                    minDelay = 50;
                    break;
                case TOGGLE:
                    toggleMode = true;
                    break;
                default:
                    break;
            }

            // only repeating mode keeps an initial delay
            int initDelay = selectedMode == TriggerMode.REPEAT_ALL ? 50 : 0;
            to.setRepeatPolicy(rMode, minDelay, initDelay);
            to.setTrigger(triggerType);
            to.setToggle(toggleMode);
        }

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
            log.trace("TriggerModeBinding::onItemSelected position:" + position + " id:" + id);
            // The position indexes values() directly, which holds because the adapter was built
            // from the same array in the same order.
            selectedMode = TriggerMode.values()[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // The previous selectedMode is kept.
            log.trace("TriggerModeBinding::onNothingSelected");
        }

    }
}
