/*
 * Edits a joystick widget's four direction keys and its 4-way or 8-way mode. Each direction
 * placeholder holds its binding as a KeyIcon tag. A tap on a placeholder opens a key-map dialog,
 * and its choice comes back through onButtonSelected, which rebinds the placeholder and redraws
 * the diagonal slots. setWidgetAndRefresh loads an existing widget into the views. getWidget
 * writes the views back into an EditorJoystickInfo, creating one with default layout and skin if
 * none exists.
 */
package com.galsario.remote.xpad.wizard2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsario.remote.xpad.b.KeyIcon;
import com.galsario.remote.xpad.dialog.JoystickKeyMapDialog;
import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.editor.EditorJoystickInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoystickWizardPage extends WizardPage
        implements View.OnClickListener, JoystickKeyMapDialog.ButtonSelectListener {
    private static final Logger log = LoggerFactory.getLogger("ST-Xpad");

    /**
     * The tags on these four placeholders are the page's working copy of the bindings. They are
     * copied into the widget only in syncJoystickEditor.
     */
    private ImageView topPlaceholder;
    private ImageView bottomPlaceholder;
    private ImageView leftPlaceholder;
    private ImageView rightPlaceholder;

    /**
     * Only one of the two is activated at a time. The four-way button's state decides the mode
     * written to the widget.
     */
    TextView eightWayButton;
    TextView fourWayButton;

    ImageView joystickPad;

    public JoystickWizardPage(View view, int r,
                              PageListener listener, Context context) {
        super(view, r, listener, context);

    }

    @Override
    public void onClick(View v) {

        // The dialog is made once and reused. The clicked view's id is passed on so the chosen key
        // returns to the same placeholder as resId.
        if (null == this.dialog) {
            this.dialog = new JoystickKeyMapDialog(this.view.getContext(), this);
        }

        ((JoystickKeyMapDialog) this.dialog).setSelectedIndex(v.getId());

        if (!this.dialog.isShowing())
            this.dialog.show();
    }

    private ImageView findImageView(int id) {
        return (ImageView) this.view.findViewById(id);
    }

    private boolean hasAllTags() {
        // Stays true after bindViews, since it tags all four placeholders and setBinding never
        // clears a tag.
        return topPlaceholder.getTag() != null
                && bottomPlaceholder.getTag() != null
                && leftPlaceholder.getTag() != null
                && rightPlaceholder.getTag() != null;
    }

    private void updateDirectionImages() {
        // Each diagonal slot copies the drawables of its two neighbouring cardinal placeholders;
        // top-left shows left and up. It must run after any binding change, or the diagonals show
        // stale icons.
        View left = this.view.findViewById(R.id.xpad_joystick_top_left_left);
        ((ImageView) left).setImageDrawable(leftPlaceholder.getDrawable());

        View upleft = this.view.findViewById(R.id.xpad_joystick_top_left_right);
        ((ImageView) upleft).setImageDrawable(topPlaceholder.getDrawable());

        View upright = this.view.findViewById(R.id.xpad_joystick_top_right_left);
        ((ImageView) upright).setImageDrawable(topPlaceholder.getDrawable());

        View right = this.view.findViewById(R.id.xpad_joystick_top_right_right);
        ((ImageView) right).setImageDrawable(rightPlaceholder.getDrawable());

        View downleft = this.view.findViewById(R.id.xpad_joystick_bottom_left_left);
        ((ImageView) downleft).setImageDrawable(leftPlaceholder.getDrawable());

        View down = this.view.findViewById(R.id.xpad_joystick_bottom_left_right);
        ((ImageView) down).setImageDrawable(bottomPlaceholder.getDrawable());

        View downRight = this.view.findViewById(R.id.xpad_joystick_bottom_right_left);
        ((ImageView) downRight).setImageDrawable(bottomPlaceholder.getDrawable());

        View rightDown = this.view.findViewById(R.id.xpad_joystick_bottom_right_right);
        ((ImageView) rightDown).setImageDrawable(rightPlaceholder.getDrawable());
    }

    /**
     * Sync the key bindings and the mode to the joystick editor object
     */
    private void syncJoystickEditor() {

        // iF has not all the tag, then return.
        if (!hasAllTags()) {
            // Leaves the widget untouched when any direction has no binding.
            return;
        }

        boolean isNew = false;
        if (null == this.widget) {
            this.widget = new EditorJoystickInfo();
            isNew = true;
        }

        // Update joystick action
        EditorJoystickInfo joy = (EditorJoystickInfo) this.widget;

        // Order is up, right, down, left, as placeholderFor gives them.
        EventCode[] eventCodes = new EventCode[4];
        for (int i = 0; i < eventCodes.length; i++) {
            eventCodes[i] = ((KeyIcon) this.placeholderFor(i).getTag()).eventCode;
        }
        joy.setEventCodes(eventCodes);

        // Layout, size, appearance, motion range, repeat and skin defaults apply only to a newly
        // made widget. An existing widget keeps its own.
        if (isNew) {
            joy.setGravity(LayoutGravity.LEFT_TOP);
            joy.setLayout(200, 0, 200, 0);
            joy.setSize(160);
            joy.setAppearance(80.0f, 40.0f);
            joy.setNubMotionRange(20.0f, 40.0f, 80.0f);
            joy.setRepeatPolicy(DeviceInfo.RepeatMode.NONE, 200, 50);
            joy.setSkin(
                    "csg_joystick_nub",
                    null,
                    (this.fourWayButton.isActivated())
                            ? "csg_joystick_4way_base_gray" : "csg_joystick_8way_base_gray",
                    null
            );
        }

        // Written on every sync, so the latest button state always wins.
        joy.setMode((this.fourWayButton.isActivated())
                ? JoystickInfo.JoystickMode.P4 : JoystickInfo.JoystickMode.P4TO8);
    }

    /**
     * Index 0 to 3 is up, right, down, left. Any other index gives null.
     */
    private ImageView placeholderFor(int idx) {
        switch (idx) {
            case 0:
                return topPlaceholder;
            case 1:
                return rightPlaceholder;
            case 2:
                return bottomPlaceholder;
            case 3:
                return leftPlaceholder;
        }
        return null;
    }

    @Override
    protected void bind(Context context) {
        // Set on every bind to the appearance page layout id.
        this.resultCode = R.layout.xpad_wizard_joystick_appearance_page;
        bindViews(context);
    }

    protected void bindViews(Context context) {
        topPlaceholder = (ImageView) this.view.findViewById(R.id.xpad_joystick_top_placeholder);
        bottomPlaceholder = (ImageView) this.view.findViewById(R.id.xpad_joystick_bottom_placeholder);
        leftPlaceholder = (ImageView) findImageView(R.id.xpad_joystick_left_placeholder);
        rightPlaceholder = (ImageView) findImageView(R.id.xpad_joystick_right_placeholder);

        joystickPad = (ImageView)this.view.findViewById(R.id.joystick_pad);

        topPlaceholder.setOnClickListener(this);
        bottomPlaceholder.setOnClickListener(this);
        leftPlaceholder.setOnClickListener(this);
        rightPlaceholder.setOnClickListener(this);

        // Each placeholder starts bound to its arrow key, so a new joystick has working defaults.
        setBinding(topPlaceholder, new KeyIcon(R.drawable.csg_icon_pan_up, EventCode.KEYCODE_UP));
        setBinding(bottomPlaceholder, new KeyIcon(R.drawable.csg_icon_pan_down, EventCode.KEYCODE_DOWN));
        setBinding(leftPlaceholder, new KeyIcon(R.drawable.csg_icon_pan_left, EventCode.KEYCODE_LEFT));
        setBinding(rightPlaceholder, new KeyIcon(R.drawable.csg_icon_pan_right, EventCode.KEYCODE_RIGHT));

        // Set JoystickMode
        this.eightWayButton = (TextView) this.view.findViewById(R.id.xpad_joystick_8way);
        this.fourWayButton = (TextView) this.view.findViewById(R.id.xpad_joystick_4way);
        this.eightWayButton.setOnClickListener(new EightWayClickListener(this));
        this.fourWayButton.setOnClickListener(new FourWayClickListener(this));

        // show up the 8 way on default checked on top
        this.eightWayButton.setActivated(true);
        this.fourWayButton.setActivated(false);
        updateDirectionImages();
        setDirectionVisibility(View.VISIBLE);
    }

    @Override
    protected void refresh() {
        TextView title = (TextView) this.view.findViewById(R.id.wizzard_title);
        // Every refresh uses the joystick edit title.
        title.setText(this.view.getResources().getString(R.string.xpad_wizard_select_joystick_edit));
    }

    @Override
    protected WidgetInfo getWidget() {
        // Syncs before returning, so the caller gets the bindings and mode now shown.
        syncJoystickEditor();
        return super.getWidget();
    }

    @Override
    protected void setWidgetAndRefresh(final WidgetInfo data, boolean edit) {
        super.setWidgetAndRefresh(data, edit);

        log.trace("XpadWizardJoysticDirection::bind");

        if (null != this.widget) {
            final EditorJoystickInfo joystick = (EditorJoystickInfo) this.widget;

            List<ActionInfo> actions = this.widget.getActionList();
            // Only the first four actions are read. With fewer than four, the default arrow
            // bindings stay.
            if (null != actions && actions.size() >= 4) {
                for (int i = 0; i < 4; i++) {
                    // An action's region is matched against the ordinals of NORTH, EAST, SOUTH and
                    // WEST. The first event's code becomes that direction's binding.
                    if (JoystickInfo.Region.NORTH.ordinal() == actions.get(i).getRegion()) {
                        ActionInfo.Event evt = actions.get(i).getEvents()[0];
                        int ico = KeyIcon.iconFor(evt.eCode);
                        // An event code with no icon (iconFor of 0 or less) keeps the binding the
                        // placeholder already has.
                        if (ico > 0) {
                            setBinding(placeholderFor(0), new KeyIcon(ico, evt.eCode));
                        }
                    }
                    if (JoystickInfo.Region.EAST.ordinal() == actions.get(i).getRegion()) {
                        ActionInfo.Event evt = actions.get(i).getEvents()[0];
                        int ico = KeyIcon.iconFor(evt.eCode);
                        if (ico > 0) {
                            setBinding(placeholderFor(1), new KeyIcon(ico, evt.eCode));
                        }
                    }
                    if (JoystickInfo.Region.SOUTH.ordinal() == actions.get(i).getRegion()) {
                        ActionInfo.Event evt = actions.get(i).getEvents()[0];
                        int ico = KeyIcon.iconFor(evt.eCode);
                        if (ico > 0) {
                            setBinding(placeholderFor(2), new KeyIcon(ico, evt.eCode));
                        }
                    }
                    if (JoystickInfo.Region.WEST.ordinal() == actions.get(i).getRegion()) {
                        ActionInfo.Event evt = actions.get(i).getEvents()[0];
                        int ico = KeyIcon.iconFor(evt.eCode);
                        if (ico > 0) {
                            setBinding(placeholderFor(3), new KeyIcon(ico, evt.eCode));
                        }
                    }
                }
            }

            // Update 8-way OR 4-way button
            updateDirectionImages();
            // P4 selects 4-way and hides the diagonals. Every other mode shows as 8-way.
            JoystickInfo.JoystickMode mode = joystick.getJoystickMode();
            if (JoystickInfo.JoystickMode.P4 == mode) {
                eightWayButton.setActivated(false);
                fourWayButton.setActivated(true);
                setDirectionVisibility(View.GONE);
            } else {
                fourWayButton.setActivated(false);
                eightWayButton.setActivated(true);
                setDirectionVisibility(View.VISIBLE);
            }

            final String base = joystick.getBackgroundUp();
            // The pad shows the widget's own background, so its colour and mode carry over.
            joystickPad.setImageResource(this.resources.getDrawableId(base));
        }

        // Enabled whether or not a widget was given.
        this.button.setEnabled(true);
    }

    /**
     * Hides or shows the four diagonal containers. Four-way mode passes GONE, and eight-way passes
     * VISIBLE.
     */
    protected void setDirectionVisibility(int visibility) {
        this.view.findViewById(R.id.xpad_joystick_top_left).setVisibility(visibility);
        this.view.findViewById(R.id.xpad_joystick_top_right).setVisibility(visibility);
        this.view.findViewById(R.id.xpad_joystick_bottom_left).setVisibility(visibility);
        this.view.findViewById(R.id.xpad_joystick_bottom_right).setVisibility(visibility);
    }

    @Override
    public void onButtonSelected(int resId, KeyIcon icon) {
        // resId is the view id the dialog got in onClick.
        setBinding(findImageView(resId), icon);
        updateDirectionImages();
    }

    private void setBinding(ImageView iv, KeyIcon keyIcon) {
        // A null view or icon is ignored and the old binding stays.
        if (null != iv && null != keyIcon) {
            iv.setImageResource(keyIcon.iconRes);
            iv.setTag(keyIcon);
        }
    }
}
