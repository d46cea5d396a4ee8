/*
 * Chooser page that sends the wizard to the numeric-key, mouse or joystick page, depending on
 * which of its three images is tapped. It edits no widget itself.
 */
package com.galsario.remote.xpad.wizard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.xpad.dialog.WizardPage;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import jp.co.soliton.securedesktop.client.R;

public class ChooserWizardPage extends WizardPage {

    public ChooserWizardPage(View view, int r,
                             PageListener listener, Context context) {
        super(view, r, listener, context);
    }

    @Override
    protected void bind(Context context) {

        // A lookup result of 0 or less leaves each image's own background in place.
        final int backgroundId = DisplayUtils.getDrawableId("grid_selector_background");

        final ImageView ctrl_component = (ImageView) view.findViewById(R.id.component_ctrl);
        if (backgroundId > 0)
            ctrl_component.setBackgroundResource(backgroundId);
        ctrl_component.setOnClickListener(new SelectNumericKeyClickListener(this));

        final ImageView mouse_component = (ImageView) view.findViewById(R.id.component_mouse);
        if (backgroundId > 0)
            mouse_component.setBackgroundResource(backgroundId);
        mouse_component.setOnClickListener(new SelectMouseClickListener(this));

        final ImageView joystick_component = (ImageView) view.findViewById(R.id.component_joystick);
        if (backgroundId > 0)
            joystick_component.setBackgroundResource(backgroundId);
        joystick_component.setOnClickListener(new SelectJoystickClickListener(this));

        // Set to -1 on every bind. Each listener holds this page so it can reach its listener for
        // navigation.
        resultCode = -1;
    }

    @Override
    protected WidgetInfo getWidget() {
        // The chooser produces no widget, so it always returns null.
        return null;
    }
}
