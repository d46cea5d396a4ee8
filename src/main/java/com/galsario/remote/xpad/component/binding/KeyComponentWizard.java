/*
 * Edits one key button on a wizard page by pairing its views with an EditorButtonInfo. bind finds
 * the views. Each non-null setWidgetAndRefresh then builds three bindings: one for the size radio
 * group, one for the trigger-mode spinner and one for the background colour grid. Each binding
 * reads the component into its views, and all of them update a shared preview image. getWidget
 * runs the reverse path: each binding writes its view state back, and then the component's edits
 * are applied. So bind must run before setWidgetAndRefresh, and a non-null widget must be set
 * before getWidget, because the bindings are created only in setWidgetAndRefresh.
 */
package com.galsario.remote.xpad.component.binding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.remote.xpad.GamepadUtil;
import com.galsario.remote.xpad.b.KeyIcon;
import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo.TriggerType;
import com.galsario.remote.xpad.profile.dao.DeviceInfo.RepeatMode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.Arrays;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyComponentWizard extends WizardPage {
    private static final Logger log = LoggerFactory.getLogger("ST-Xpad");

    private TextView titleView;
    private TextView nameView;
    private TextView whatIsThisLink;
    private ImageView previewImage;

    /**
     * The three bindings are replaced on every non-null setWidgetAndRefresh and are read back by
     * writeToEditor, so they hold the state that getWidget saves.
     */
    private SizeSelectorBinding sizeSelectorBinding;
    private TriggerModeBinding triggerModeBinding;
    private ColorTableBinding colorTableBinding;

    public KeyComponentWizard(View rootView, int id, WizardPage.PageListener pageListener, Context context) {
        super(rootView, id, pageListener, context);
    }

    /**
     * Replaces the define wording that bindViews put in the title with the edit wording, keeping
     * the keys label after a space.
     */
    @Override
    protected void refresh() {
        titleView.setText(R.string.xpad_wizard_edit);
        titleView.append(" " + titleView.getResources().getString(R.string.xpad_component_keys));
    }

    /**
     * writeToEditor runs first, so the widget the base class returns already carries what the
     * views show; a null widget passes through unchanged.
     */
    @Override
    protected WidgetInfo getWidget() {
        writeToEditor((EditorButtonInfo)widget);
        return super.getWidget();
    }

    private void bindViews(final Context context) {
        titleView = (TextView)view.findViewById(R.id.xpad_wizard_appearance_title);
        nameView = (TextView)view.findViewById(R.id.editor_component_name);
        previewImage = (ImageView)view.findViewById(R.id.editor_component_preview_key);

        titleView.setText(R.string.xpad_wizard_define);
        titleView.append(" " + titleView.getResources().getString(R.string.xpad_component_keys));

        whatIsThisLink = (TextView)view.findViewById(R.id.xpad_wizard_what_is_this_link);
        // Html.fromHtml wraps the link's own layout text in u tags, so it renders underlined
        // without a separate string resource.
        whatIsThisLink.setText(Html.fromHtml("<u>" + whatIsThisLink.getText().toString() + "</u>"));
        whatIsThisLink.setOnClickListener(new EventClickListener(this));
    }

    @Override
    protected void bind(Context context) {
        bindViews(context);
    }

    // The "what is this?" link shows the trigger-mode help, as on the mouse appearance page.
    void handleEventClick() {
        notifyUpdate();
    }

    @Override
    protected void setWidgetAndRefresh(WidgetInfo componentInfo, boolean forceResetLocation)
    {
        // The base call stores componentInfo as widget; the cast below then needs that widget to
        // be an EditorButtonInfo.
        super.setWidgetAndRefresh(componentInfo, forceResetLocation);

        // With null input, the bindings built for the previous component stay in place.
        if (componentInfo == null) {
            return;
        }

        EditorButtonInfo component = (EditorButtonInfo)widget;
        // Each binding's constructor registers itself on its views, so new bindings replace the
        // listeners left by an earlier component. Size and colour both act on the same preview:
        // size on its image and dimensions, colour on its background.
        sizeSelectorBinding = new SizeSelectorBinding(view, previewImage);
        sizeSelectorBinding.readFromComponent(component);
        triggerModeBinding = new TriggerModeBinding(view);
        triggerModeBinding.readFromComponent(component);
        colorTableBinding = new ColorTableBinding(view, previewImage);
        colorTableBinding.readFromComponent(component);

        // TextUtils.isEmpty treats null and empty alike, so either case shows the keys label
        // instead.
        if (!TextUtils.isEmpty(component.getName())) {
            nameView.setText(component.getName());
        } else {
            nameView.setText(view.getResources().getString(R.string.xpad_component_keys));
        }
    }

    /**
     * Pushes the bindings' state into the component; applyEdits is called only after every setter
     * has run.
     */
    private void writeToEditor(EditorButtonInfo component) {

        if (component == null) {
            return;
        }

        sizeSelectorBinding.writeToComponent(component);
        triggerModeBinding.writeToComponent(component);
        colorTableBinding.writeToComponent(component);

        // These two background names are the same for every key, whatever colour was picked;
        // getResourceName gives the full package:type/entry form.
        component.setEditedBackground(resources.getResourceName(R.drawable.std_gp_bg_released), resources.getResourceName(R.drawable.std_gp_bg_pressed_blue));

        // The saved name is the text on screen, so a component that had no name comes back named
        // with the keys label that setWidgetAndRefresh displayed.
        component.setName(nameView.getText().toString());

        component.applyEdits();
    }


    /**
     * Maps the component's width to a small (60) or large (90) choice and resizes the preview to
     * match.
     */
    private class SizeSelectorBinding implements RadioGroup.OnCheckedChangeListener {
        private RadioGroup sizeGroup;
        private ImageView imageView;

        public SizeSelectorBinding(View rootView, ImageView imageView) {
            sizeGroup = (RadioGroup)rootView.findViewById(R.id.xpad_wizard_component_selector);
            sizeGroup.setOnCheckedChangeListener(this);
            this.imageView = imageView;
        }

        /**
         * Any exception is logged, which leaves the preview and the size selection as they
         * were.
         */
        public void readFromComponent(EditorButtonInfo component) {
            if (component == null) {
                return;
            }

            try {
                // Use provided drawable, if specified
                int id = resources.getDrawableId(component.getForegroundUp());
                // A non-positive id leaves the preview image as it was.
                if(id > 0) imageView.setImageResource(id);

                // Default icon
                int defId = KeyIcon.iconFor(component.getPrimaryEvent().eCode);
                Drawable drawable = GamepadUtil.createKeyDrawable(defId, component, imageView);
                // The generated default drawable overrides the resource when none was found (0) or
                // when the resource is the default icon itself, so only a distinct custom drawable
                // is kept.
                if (id == 0 || id == defId) imageView.setImageDrawable(drawable);

                // Only widths above 60 count as large: a width of 90 checks large, while 60 or
                // less checks small. Checking fires onCheckedChanged, which resizes the preview.
                sizeGroup.check((component.getWidth() > 60) ?
                        R.id.xpad_wizard_component_size_large : R.id.xpad_wizard_component_size_small);
            }
        	catch (Exception e){
        	    log.warn("SizeSelectorBinding::readFromComponent failed to resolve icon", e);
        	}
        }

        public void writeToComponent(EditorButtonInfo component) {
            if (component == null) {
                return;
            }

            // Anything but the small button, including no selection (-1), is saved as 90.
            int size = (sizeGroup.getCheckedRadioButtonId() == R.id.xpad_wizard_component_size_small) ? 60 : 90;
            component.setSize(size);
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int newSize = (R.id.xpad_wizard_component_size_small == checkedId) ? 60 : 90;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Both sides get the same dp value converted to pixels, so the preview stays square,
            // for example 60 dp by 60 dp for small.
            params.width = GamepadUtil.dpToPx(newSize);
            params.height = GamepadUtil.dpToPx(newSize);
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Converts between the component's toggle, repeat and trigger settings and one of five spinner
     * entries, which are indexed by TriggerMode ordinal.
     */
    static class TriggerModeBinding implements AdapterView.OnItemSelectedListener{
        /**
         * The adapter shows this array in declaration order, so a spinner position equals the
         * mode's ordinal.
         */
        private TriggerMode[] modes = TriggerMode.values();
        private Spinner spinner;
        private ArrayAdapter<TriggerMode> adapter;

        private TriggerMode currentMode;
        private TriggerMode selectedMode;

        public TriggerModeBinding(View rootView) {
            Resources res = rootView.getResources();
            for (TriggerMode mode : modes) {
                // Labels are stored on the shared enum constants, and toString hands them to the
                // ArrayAdapter for display; until this runs, a constant's toString returns null.
                mode.loadLabel(res);
            }

            adapter = new ArrayAdapter<TriggerMode>(rootView.getContext(),
                    android.R.layout.simple_spinner_item, modes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner = (Spinner)rootView.findViewById(R.id.editor_component_trigger_mode_selector);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);

            // currentMode starts at REPEAT_NONE and afterwards changes only through
            // onItemSelected; writeToComponent reads currentMode, not selectedMode.
            currentMode = TriggerMode.values()[0];
        }

        public void readFromComponent(EditorButtonInfo component) {
            if (component == null) {
                return;
            }

            component.asButtonInfo();
            selectedMode = TriggerMode.REPEAT_NONE;

            // Toggle wins over everything, and after that a repeat mode of ALL wins over the
            // trigger. For example, no toggle with repeat ALL and trigger UP gives REPEAT_ALL.
            if (component.getToggleMode()) {
                selectedMode = TriggerMode.TOGGLE;
            }
            else {
                switch(component.getRepeatPolicy().eMode) {
                case ALL:
                    selectedMode = TriggerMode.REPEAT_ALL;
                    break;
                default:
                    switch (component.getTrigger()) {
                    case DOWN:
                        selectedMode = TriggerMode.ON_DOWN;
                        break;
                    case UP:
                        selectedMode = TriggerMode.ON_UP;
                        break;
                    case DEFAULT:
                        selectedMode = TriggerMode.REPEAT_NONE;
                        break;
                    // Any other trigger keeps the REPEAT_NONE set above.
                    default:
                        break;
                    }
                    break;
                }
            }

            // Relies on the spinner position being equal to the mode's ordinal.
            spinner.setSelection(selectedMode.ordinal());
        }

        public void writeToComponent(EditorButtonInfo component) {
            RepeatMode mode = RepeatMode.NONE;
            TriggerType trigger = TriggerType.DEFAULT;

            int repeat_delay = 50;
            int repeat_timeout = 50;
            boolean isToggle = false;

            // Each case sets both timings: REPEAT_ALL uses 50 and 50, and every other mode uses 0
            // and 0. Only TOGGLE sets the toggle flag, and only ON_DOWN and ON_UP change the
            // trigger from DEFAULT.
            switch(currentMode) {
            case REPEAT_NONE:
                mode = RepeatMode.NONE;
                repeat_delay = 0;
                repeat_timeout = 0;
                break;
            case REPEAT_ALL:
                mode = RepeatMode.ALL;
                repeat_delay = 50;
                repeat_timeout = 50;
                break;
            case ON_DOWN:
                trigger = TriggerType.DOWN;
                repeat_delay = 0;
                repeat_timeout = 0;
                break;
            case ON_UP:
                trigger = TriggerType.UP;
                repeat_delay = 0;
                repeat_timeout = 0;
                break;
            case TOGGLE:
                mode = RepeatMode.NONE;
                isToggle = true;
                repeat_delay = 0;
                repeat_timeout = 0;
                break;
            default:
                break;
            }

            // The timeout is passed before the delay.
            component.setRepeatPolicy(mode, repeat_timeout, repeat_delay);
            component.setTrigger(trigger);
            component.setToggle(isToggle);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            log.trace("TriggerModeBinding::onItemSelected position:" + position + " id:" + id);
            // values() has the same order as the adapter's array, so the position indexes it
            // directly.
            currentMode = TriggerMode.values()[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            log.trace("TriggerModeBinding::onNothingSelected");
        }

        /**
         * Declaration order fixes both the spinner order and the initial currentMode, so
         * reordering the constants changes both.
         */
        enum TriggerMode{
            REPEAT_NONE(R.string.xpad_wizard_component_trigger_press_release),
            REPEAT_ALL(R.string.xpad_wizard_component_trigger_press_release_repeat),
            TOGGLE(R.string.xpad_wizard_component_toggle_button),
            ON_DOWN(R.string.xpad_wizard_component_trigger_press),
            ON_UP(R.string.xpad_wizard_component_trigger_release);

            private final int labelRes;
            /**
             * Filled by loadLabel and shared by every binding that uses the enum.
             */
            private String label;

            TriggerMode(int resId) {
                labelRes = resId;
            }

            public void loadLabel(Resources res) {
                label = res.getString(labelRes);
            }

            @Override
            public String toString() {
                return label;
            }
        }

    }

    /**
     * The component keeps its background colour as an index into colors; this binding turns that
     * index into a grid choice and a preview background, and back again.
     */
    private class ColorTableBinding implements AdapterView.OnItemClickListener{
        /**
         * Indexes 0 and 1 of this array are the only colour values read or written.
         */
        private ColorEntry[] colors = {
                new ColorEntry(R.drawable.std_gp_bg_pressed, R.drawable.std_gp_bg_released),
                new ColorEntry(R.drawable.std_gp_bg_pressed_light_blue, R.drawable.std_gp_bg_released_light_blue)
        };
        private GridView gridView;
        private ColorEntry selectedColor;
        private ImageView previewImage;

        public ColorTableBinding(View rootView, ImageView previewImage) {
            gridView = (GridView)rootView.findViewById(R.id.xpad_color_table);
            gridView.setAdapter(new ColorAdapter(rootView.getContext(), 0, Arrays.asList(colors)));
            gridView.setOnItemClickListener(this);
            this.previewImage = previewImage;
        }

        public void readFromComponent(EditorButtonInfo component) {
            if (component == null) {
                return;
            }

            // Finds the entry by building the adapter's cell at the stored index and reading its
            // tag, so the stored value must be 0 or 1; any other index makes the list lookup
            // throw.
            selectedColor = (ColorEntry)gridView.getAdapter().getView(component.getBGColor(), null, null).getTag();
            previewImage.setBackgroundResource(selectedColor.backgroundDrawable);
        }

        public void writeToComponent(EditorButtonInfo component) {
            if (component == null) {
                return;
            }

            // When nothing has been chosen, colour 0 is saved.
            if (selectedColor == null) {
                component.setBGColor(0);
                return;
            }

            // Entries are matched by their two drawable ids, and the first match sets the index;
            // with no match, the colour is left as it was.
            for (int i = 0; i < colors.length; i++) {
                if (selectedColor.matches(colors[i])) {
                    component.setBGColor(i);
                    break;
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view == null) {
                return;
            }

            // The cell's tag is the ColorEntry that ColorAdapter.getView set for that position.
            selectedColor =(ColorEntry)view.getTag();
            if (selectedColor != null) {
                previewImage.setBackgroundResource(selectedColor.backgroundDrawable);
            }
        }

        /**
         * Holds the pressed and released drawable ids for one colour; only the released one is
         * shown, both in the grid and in the preview.
         */
        private class ColorEntry{
            public int pressedDrawable;
            public int backgroundDrawable;

            public ColorEntry(int pressedResId, int backgroundResId) {
                pressedDrawable = pressedResId;
                backgroundDrawable = backgroundResId;
            }

            public boolean matches(ColorEntry another) {
                if (another == null) {
                    return false;
                }

                return (pressedDrawable == another.pressedDrawable) &&
                        (backgroundDrawable == another.backgroundDrawable);
            }
        }

        private class ColorAdapter extends ArrayAdapter<ColorEntry>{

            /**
             * textViewResourceId goes unused, because getView builds its own ImageView cells.
             */
            public ColorAdapter(Context context, int textViewResourceId, List<ColorEntry> objects) {
                super(context, textViewResourceId, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // A new cell gets its layout params once. Both branches set the image and the tag,
                // so a recycled cell's tag matches its current position.
                if (convertView == null) {
                    ImageView imageView = new ImageView(getContext());
                    view = imageView;
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    imageView.setImageResource(getItem(position).backgroundDrawable);
                    imageView.setTag(getItem(position));
                } else {
                    view = convertView;
                    ((ImageView)view).setImageResource(getItem(position).backgroundDrawable);
                    view.setTag(getItem(position));
                }

                return view;
            }
        }
    }
}
