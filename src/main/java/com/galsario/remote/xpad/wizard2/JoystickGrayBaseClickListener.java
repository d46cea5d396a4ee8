/*
 * Gives the wizard's joystick widget the gray base that matches its current mode, then refreshes
 * the preview image. The widget must already be a JoystickInfo.
 */
package com.galsario.remote.xpad.wizard2;

import android.view.View;

import com.galsario.remote.xpad.profile.dao.JoystickInfo;

class JoystickGrayBaseClickListener implements View.OnClickListener {
    final JoystickWizard page;

    JoystickGrayBaseClickListener(JoystickWizard page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        JoystickInfo joy = (JoystickInfo) page.widget;
        // P4 picks the 4-way base. Any other mode picks the 8-way one.
        if (JoystickInfo.JoystickMode.P4 == joy.getJoystickMode()) {

            joy.setSkin("csg_joystick_nub", null,
                    "csg_joystick_4way_base_gray", null);
        } else {
            joy.setSkin("csg_joystick_nub", null,
                    "csg_joystick_8way_base_gray", null);
        }
        // The preview is read back from the widget, so it shows whatever background the widget now
        // reports.
        final String base = joy.getBackgroundUp();
        page.previewKey.setImageResource(page.resources.getDrawableId(base));
    }
}
