/*
 * Wizard page for adding or editing a numeric keypad component. bind looks up the views, shrinks
 * the preview and wires the gray and blue swatches, whose listeners set the skin and repaint
 * keypadRoot directly, so setWidgetAndRefresh needs bind to have run. It supplies a default keypad
 * when none is given and restores the name and preview color, and getWidget copies the edited name
 * back before returning.
 */
package com.galsario.remote.xpad.component.binding;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.editor.EditorNumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumericKeypadDialog extends WizardPage {
    private static final Logger logger = LoggerFactory.getLogger("ST-Xpad");
    /**
     * Package-visible so the swatch click listeners can repaint the preview background.
     */
    LinearLayout keypadRoot;
    private ImageView defaultColorButton;
    private ImageView blueColorButton;
    private TextView componentName;
    private TextView titleText;

    public NumericKeypadDialog(View nrm, int pageResultCode, PageListener listener, Context context) {
        super(nrm, pageResultCode, listener, context);
    }

    /**
     * Replaces a missing or non-keypad widget with a new editor keypad, then resets it to left-top
     * gravity, layout 100, 0, 100, 0, size 290 by 360 and the gray skin; it is called only when no
     * widget is passed in.
     */
    private void ensureWidgetInfo() {
        if (null == widget || !(widget instanceof NumericKeypadInfo)) {
            widget = new EditorNumericKeypadInfo();
        }

        WidgetInfo ew = (EditorNumericKeypadInfo) widget;
        ew.setGravity(LayoutGravity.LEFT_TOP);
        ew.setLayout(100, 0, 100, 0);
        ew.setSize(290, 360);
        ew.setSkin(null, null, "csg_numerickeypad_base_gray", null);
    }


    private void bindViews(Context context) {
        titleText = (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
        componentName = (TextView) view.findViewById(R.id.editor_component_name);
        keypadRoot = (LinearLayout) view.findViewById(R.id.numeric_keypad_root);
        defaultColorButton = (ImageView) view.findViewById(R.id.editor_default_color);
        blueColorButton = (ImageView) view.findViewById(R.id.editor_blue_color);
        titleText.setText(R.string.xpad_wizard_define);
        // Halves the preview and keeps it from taking taps or focus, so it serves as a picture
        // only.
        keypadRoot.setScaleX(0.5f);
        keypadRoot.setScaleY(0.5f);
        keypadRoot.setClickable(false);
        keypadRoot.setFocusable(false);
        defaultColorButton.setOnClickListener(new GrayClickListener(this));
        blueColorButton.setOnClickListener(new BlueClickListener(this));
    }


    @Override
    protected void bind(Context context) {
        bindViews(context);
    }


    @Override
    protected void refresh() {
        titleText.setText(R.string.xpad_wizard_edit);
    }

    @Override
    protected WidgetInfo getWidget() {
        syncName((EditorNumericKeypadInfo) widget);
        return super.getWidget();
    }

    @Override
    protected void setWidgetAndRefresh(WidgetInfo wi, boolean newWidgetInfo) {
        super.setWidgetAndRefresh(wi, newWidgetInfo);
        if (wi == null) {
            ensureWidgetInfo();
        }
        EditorNumericKeypadInfo numeric = (EditorNumericKeypadInfo) widget;
        String name = view.getResources().getString(R.string.xpad_component_numeric);
        // When newWidgetInfo is false, the button reads the add string followed by the component
        // name; in every case it is enabled.
        if (!newWidgetInfo) {
            button.setText(R.string.xpad_wizard_add);
            button.append(" " + name);
        }
        button.setEnabled(true);
        // The component name is appended to whichever title was set last, the define string from
        // bindViews or the edit string from refresh.
        titleText.append(" " + name);
        if (!TextUtils.isEmpty(numeric.getName())) {
            componentName.setText(numeric.getName());
        } else {
            componentName.setText(name);
        }

        String bgUp = numeric.getBackgroundUp();
        // Only the blue skin name, matched ignoring case, gives a blue preview; null, empty or any
        // other value shows gray.
        if (!TextUtils.isEmpty(bgUp) &&  "csg_numerickeypad_base_blue".equalsIgnoreCase(bgUp)) {
            keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_blue);

        } else {
            keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_gray);
        }
    }

    /**
     * Copies the name field's text into the widget; a null widget is skipped.
     */
    private void syncName(EditorNumericKeypadInfo numericInfo) {
        if (null == numericInfo) {
            return;
        }
        numericInfo.setName(componentName.getText().toString());
    }
}
