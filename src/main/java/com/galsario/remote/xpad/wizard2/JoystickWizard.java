/*
 * Wizard page for defining or editing a joystick. It binds the layout, loads a joystick's settings
 * into the controls and writes them back when the page's widget is requested. bind builds two
 * inner bindings: one maps a spinner to a normal or repeat trigger mode, and one maps a
 * small/large radio group to fixed joystick dimensions. setWidgetAndRefresh pushes a widget's
 * name, size, trigger mode and background preview into the views, and getWidget runs the reverse
 * through writeToComponent before returning. The outer methods read state held by the bindings,
 * such as the selected trigger mode and the checked size button.
 */
package com.galsario.remote.xpad.wizard2;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.editor.EditorJoystickInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoystickWizard extends WizardPage {
    private static final Logger logger = LoggerFactory.getLogger("ST-Xpad");

    private TextView titleView;
    private TextView nameLabel;
    ImageView previewKey;

    private TextView whatIsThisLink;

    private ImageView defaultColorView;
    private ImageView blueColorView;

    private JoystickRepeatModeBinding repeatModeBinding;
    private SizeSelectorBinding sizeBinding;

    public JoystickWizard(View view, final int layoutResourceId, WizardPage.PageListener listener, Context context) {
        super(view, layoutResourceId, listener, context);
    }

    private void initViews(final Context context) {
        titleView = (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
        nameLabel = (TextView) view.findViewById(R.id.editor_component_name);
        previewKey = (ImageView) view.findViewById(R.id.editor_component_preview_key);

        defaultColorView = (ImageView) view.findViewById(R.id.editor_default_color);
        blueColorView = (ImageView) view.findViewById(R.id.editor_blue_color);

        // title
        Resources source = titleView.getResources();
        titleView.setText(source.getString(R.string.xpad_wizard_define) + " " + source.getString(R.string.xpad_component_joystick));

        // The bindings attach their own listeners here, and setWidgetAndRefresh and getWidget call
        // into them, so bind must run before a widget is loaded or written back.
        repeatModeBinding = new JoystickRepeatModeBinding(view);
        sizeBinding = new SizeSelectorBinding(view);

        //what is this? link.
        whatIsThisLink = (TextView) view.findViewById(R.id.xpad_wizard_what_is_this_link);
        // Wraps the link's existing layout text in underline markup so it reads as a link.
        whatIsThisLink.setText(Html.fromHtml("<u>" + whatIsThisLink.getText().toString() + "</u>"));
        whatIsThisLink.setOnClickListener(new JoystickRefreshClickListener(this));

        //Theme selector
        defaultColorView.setOnClickListener(new JoystickGrayBaseClickListener(JoystickWizard.this));
        blueColorView.setOnClickListener(new JoystickBlueBaseClickListener(JoystickWizard.this));
    }

    @Override
    protected void bind(final Context context) {
        initViews(context);
    }

    // Set on the "what is this?" link: resets the joystick to how a new one starts (small, normal
    // trigger mode, gray base).
    void resetJoystick() {
        // When the selection changes, checking the small button also fires onCheckedChanged, which
        // scales the preview back to 1.
        sizeBinding.sizeGroup.check(R.id.xpad_wizard_component_size_small);
        repeatModeBinding.setTriggerMode(JoystickTriggerMode.NORMAL);
        // performClick runs the gray base listener just as a real tap would.
        defaultColorView.performClick();
    }

    @Override
    protected void refresh() {
        // Switches the title from the define wording set in initViews to the edit wording.
        Resources source = titleView.getResources();
        titleView.setText(source.getString(R.string.xpad_wizard_edit) + " " + source.getString(R.string.xpad_component_joystick));
    }

    @Override
    protected WidgetInfo getWidget() {
        // update data from UI back to component
        writeToComponent((EditorJoystickInfo) widget);
        // Because the controls are written into the widget first, callers get the values currently
        // on screen rather than the ones loaded earlier.
        return super.getWidget();
    }


    @Override
    protected void setWidgetAndRefresh(final WidgetInfo widget, final boolean isEditMode) {
        // The parent call runs first; the cast further down reads the page's widget field rather
        // than the argument.
        super.setWidgetAndRefresh(widget, isEditMode);

        final Resources res = button.getResources();
        final String label = res.getString(R.string.xpad_component_joystick);

        // Not editing an existing component: label the button as adding one
        if (!isEditMode) {
            button.setText(
                    button.getResources().getString(R.string.xpad_wizard_add) + " " + label);
        }

        // Only the argument is null-checked; with null nothing below runs, so the controls keep
        // their previous values.
        if (widget == null) {
            return;
        }

        final EditorJoystickInfo editWidget = (EditorJoystickInfo) this.widget;
        sizeBinding.updateSizeSelection(editWidget);
        repeatModeBinding.loadFromComponent(editWidget);

        // An unnamed joystick shows the generic joystick label instead of a blank.
        if (!TextUtils.isEmpty(editWidget.getName())) {
            this.nameLabel.setText(editWidget.getName());
        } else {
            this.nameLabel.setText(label);
        }


        // Display preview image
        String keyBackground = widget.getBackgroundUp();

        // The background-up name is turned into a drawable id through the page's resources helper.
        previewKey.setImageResource(resources.getDrawableId(keyBackground));
    }

    // Write UI state back to the component
    private void writeToComponent(EditorJoystickInfo widget) {
        if (widget == null) {
            return;
        }

        // Name
        widget.setName(this.nameLabel.getText().toString());

        sizeBinding.applySizeSelection(widget);
        repeatModeBinding.applyRepeatPolicy(widget);

    }


    /**
     * Constant order matters: the ordinals double as spinner positions, with NORMAL at 0 and
     * REPEAT at 1.
     */
    enum JoystickTriggerMode {
        NORMAL,
        REPEAT
    }

    private class JoystickRepeatModeBinding implements AdapterView.OnItemSelectedListener {
        private Spinner modeSpinner;
        private ArrayAdapter<TriggerModeOption> modeAdapter;
        private JoystickTriggerMode selectedMode;

        public JoystickRepeatModeBinding(View view) {
            // The string array must hold at least two labels: index 0 names NORMAL and index 1
            // names REPEAT.
            String[] trigger_modes_names = JoystickWizard.this.view.getContext().getResources().getStringArray(R.array.xpad_wizard_joystick_trigger_texts);
            List<TriggerModeOption> mOption = new ArrayList<TriggerModeOption>();
            //Enum valueTypes: NORMAL , REPEAT
            mOption.add(new TriggerModeOption(JoystickTriggerMode.NORMAL.ordinal(), trigger_modes_names[0]));
            mOption.add(new TriggerModeOption(JoystickTriggerMode.REPEAT.ordinal(), trigger_modes_names[1]));

            // ArrayAdapter shows each option through its toString, which returns the label.
            this.modeAdapter = new ArrayAdapter<TriggerModeOption>(
                    view.getContext(),
                    android.R.layout.simple_spinner_item,
                    mOption);
            // Specify the layout to use when the list of choices appears
            this.modeAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            modeSpinner = (Spinner) view.findViewById(R.id.editor_component_trigger_mode_selector);
            this.modeSpinner.setAdapter(modeAdapter);
            // Selections made by the user and by setTriggerMode both reach onItemSelected, which
            // keeps selectedMode in step with the spinner.
            this.modeSpinner.setOnItemSelectedListener(this);
        }

        public JoystickTriggerMode getTriggerMode() {
            return this.selectedMode;
        }


        /**
         * Reads the widget's current policy, replaces only the mode, and writes it back with the
         * existing initial and repeat delays, so delays set elsewhere are kept.
         */
        public void applyRepeatPolicy(EditorJoystickInfo widget) {

            if (widget == null) {
                return;
            }

            // Repeat Policy
            DeviceInfo.RepeatPolicy repeatPolicy = widget.getRepeatPolicy();

            switch (this.getTriggerMode()) {
                case NORMAL:
                    repeatPolicy.eMode = DeviceInfo.RepeatMode.NONE;
                    break;
                case REPEAT:
                    // Repeat always writes DOWN; loadFromComponent reads both DOWN and ALL as
                    // REPEAT, so an ALL widget saved without changes becomes DOWN.
                    repeatPolicy.eMode = DeviceInfo.RepeatMode.DOWN;
                    break;
            }
            widget.setRepeatPolicy(repeatPolicy.eMode, repeatPolicy.nInitialDelay, repeatPolicy.nRepeatDelay);

        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            logger.trace("JoystickRepeatModeBinding::onItemSelected position:{} id:{}", i, l);
            // The position indexes the enum directly; for example, position 1 gives REPEAT.
            selectedMode = JoystickTriggerMode.values()[i];
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            logger.trace("JoystickRepeatModeBinding::onNothingSelected");
        }


        public void setTriggerMode(JoystickTriggerMode triggerMode) {
            // selectedMode is set before the spinner moves, so getTriggerMode is already correct
            // before the selection callback runs.
            selectedMode = triggerMode;
            modeSpinner.setSelection(selectedMode.ordinal());
        }


        public void loadFromComponent(EditorJoystickInfo widget) {
            if (widget == null) {
                return;
            }

            // Starts at NORMAL, so any mode other than NONE, ALL or DOWN loads as normal.
            JoystickTriggerMode jsTriggerMode = JoystickTriggerMode.NORMAL;

            DeviceInfo.RepeatPolicy repeatPolicy = widget.getRepeatPolicy();

            switch (repeatPolicy.eMode) {
                case NONE:
                    jsTriggerMode = JoystickTriggerMode.NORMAL;
                    break;
                case ALL:
                case DOWN:
                    jsTriggerMode = JoystickTriggerMode.REPEAT;
                    break;
            }

            this.setTriggerMode(jsTriggerMode);


        }

        /**
         * Pairs a display label with its enum ordinal for the spinner list.
         */
        private class TriggerModeOption {
            private int position = 0;
            private String label = null;

            public TriggerModeOption(int position, String label) {
                this.position = position;
                this.label = label;
            }

            @Override
            public String toString() {
                return label;
            }
        }

    }

    private class SizeSelectorBinding implements RadioGroup.OnCheckedChangeListener {
        private View rootView;
        private RadioGroup sizeGroup;

        public SizeSelectorBinding(View rootView) {
            this.sizeGroup = (RadioGroup) rootView.findViewById(R.id.xpad_wizard_component_selector);
            this.sizeGroup.setOnCheckedChangeListener(this);
            this.rootView = rootView;
        }

        public void updateSizeSelection(EditorJoystickInfo widget) {
            if (widget == null) {
                return;
            }
            // Widths above 160 count as large: 250 selects large, and 160 or less selects small,
            // which matches the sizes applySizeSelection writes, so a load-and-save round trip
            // keeps the size.
            this.sizeGroup.check(widget.getWidth() > 160 ? R.id.xpad_wizard_component_size_large : R.id.xpad_wizard_component_size_small);
        }

        public void applySizeSelection(EditorJoystickInfo widget) {
            if (widget == null) {
                return;
            }

            // Any checked id other than small, including -1 when nothing is checked, falls to the
            // large branch.
            int sSize = this.sizeGroup.getCheckedRadioButtonId();
            if (sSize == R.id.xpad_wizard_component_size_small) {
                // Small writes size 160, appearance 80 and 40, and nub motion 20, 40, 80; large
                // writes 250, then 125 and 40, then 20, 80, 115.
                widget.setSize(160);
                widget.setAppearance(80, 40);
                widget.setNubMotionRange(20, 40, 80);
            } else {
                widget.setSize(250);
                widget.setAppearance(125, 40);
                widget.setNubMotionRange(20, 80, 115);
            }
        }

        // Scale the preview to the selected size
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {

            // Uses the same split as applySizeSelection: anything but the small button, including
            // -1 when the group is cleared, scales the preview by 1.5.
            if (R.id.xpad_wizard_component_size_small == i) {
                previewKey.setScaleX(1f);
                previewKey.setScaleY(1f);
            } else {
                previewKey.setScaleX(1.5f);
                previewKey.setScaleY(1.5f);
            }


        }
    }


}
