/*
 * Hands a tap on the refresh control to the joystick wizard's resetJoystick.
 */
package com.galsario.remote.xpad.wizard2;

import android.view.View;

class JoystickRefreshClickListener implements View.OnClickListener {
    final JoystickWizard page;

    JoystickRefreshClickListener(JoystickWizard page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.resetJoystick();
    }
}
