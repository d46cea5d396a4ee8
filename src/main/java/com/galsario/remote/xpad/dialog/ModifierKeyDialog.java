/*
 * Asks whether a Ctrl, Shift or Alt modifier should be the left or the right key, using two radio
 * buttons labelled from that key. The constructor maps the given view id to a ModifierKey and
 * stores the initial side. onCreate inflates the layout, sets the title, and wires the radios and
 * the OK and Cancel buttons through setupViews. Only OK copies the checked radio into
 * leftSelected, which callers read with isLeftSelected after the dialog closes, together with the
 * public keyId.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.soliton.securedesktop.client.R;

public class ModifierKeyDialog extends AlertDialog implements DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private View contentView;
    private RadioGroup group;
    private RadioButton leftRadio;
    private RadioButton rightRadio;

    /**
     * Starts from the constructor's defaultLeft and changes only when OK is pressed; Cancel keeps
     * the earlier value.
     */
    private boolean leftSelected = true;

    private ModifierKey key;
    public int keyId;

    public enum ModifierKey {
        CTRL, SHIFT, ALT
    }

    public ModifierKeyDialog(Context context, int id, boolean defaultLeft) {
        super(context, R.style.TransparentLightDialog);
        keyId = id;
        leftSelected = defaultLeft;
        // An id other than the three modifier ids leaves key null, and labelOf then throws
        // NullPointerException when it switches on key during onCreate.
        switch (id) {
        case R.id.key_win_ctrl:
            key = ModifierKey.CTRL;
            break;

        case R.id.key_win_shift:
            key = ModifierKey.SHIFT;
            break;

        case R.id.key_win_alt:
            key = ModifierKey.ALT;
            break;
        }
    }

    private String labelOf(ModifierKey key) {
        String label = null;
        switch (key) {
        case CTRL:
            label = "Ctrl";
            break;

        case SHIFT:
            label = "Shift";
            break;
        case ALT:
            label = "Alt";
            break;
        }
        return label;
    }

    private void setupViews() {
        leftRadio = (RadioButton) contentView.findViewById(R.id.modifier_key_left_radio);
        rightRadio = (RadioButton) contentView.findViewById(R.id.modifier_key_right_radio);

        // Each label is the side string, a space and the key label, so CTRL yields the left string
        // followed by " Ctrl".
        leftRadio.setText(getContext().getString(R.string.xpad_editor_modifier_key_left_string) + " " + labelOf(key));
        rightRadio.setText(getContext().getString(R.string.xpad_editor_modifier_key_right_string) + " " + labelOf(key));
        group = (RadioGroup) contentView.findViewById(R.id.modifier_key_radio_group);

        group.setOnCheckedChangeListener(this);
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.xpad_button_ok), this);
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.xpad_button_cancel), this);

        // The listener is already attached here, so this initial check also reaches
        // onCheckedChanged with the checked radio's id.
        if (leftSelected) {
            leftRadio.setChecked(true);
        } else {
            rightRadio.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.modifier_key_left_radio:

            break;
        case R.id.modifier_key_right_radio:

            break;
        // The two known radios need no action because the choice is read in onClick; any other id
        // raises IllegalArgumentException.
        default:
            throw new IllegalArgumentException("unexpected radio id: " + checkedId);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (BUTTON_POSITIVE == which) {
            if (leftRadio.isChecked()) {
                leftSelected = true;
            } else {
                leftSelected = false;
            }
        }

        // Both OK and Cancel dismiss the dialog.
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contentView = getLayoutInflater().inflate(R.layout.xpad_modifier_key_combination_selector, null);
        setView(contentView);

        // Wraps the label in brackets, so SHIFT appears as "[Shift]" in the formatted title.
        String keyName = "[" + labelOf(key) + "]";

        setTitle(String.format(getContext().getString(R.string.xpad_editor_modifier_which_key), keyName));

        setupViews();
        // setView, setTitle and the setButton calls all come before super.onCreate, where
        // AlertDialog builds its view from them.
        super.onCreate(savedInstanceState);
    }

    public boolean isLeftSelected() {
        return leftSelected;
    }
}
