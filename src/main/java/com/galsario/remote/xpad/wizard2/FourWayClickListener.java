/*
 * Switches the joystick page to 4-way: the button states, the hidden diagonal slots and the pad
 * image change. The widget's mode is only set later, when the page syncs from fourWayButton.
 */
package com.galsario.remote.xpad.wizard2;

import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class FourWayClickListener implements View.OnClickListener {
    final JoystickWizardPage page;

    FourWayClickListener(JoystickWizardPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.fourWayButton.setActivated(true);
        this.page.eightWayButton.setActivated(false);
        this.page.setDirectionVisibility(View.GONE);

        if (null != this.page.widget) {

            final String oldBase = this.page.widget.getBackgroundUp();
            // Swaps only the 8way part of the background name, keeping its colour. A name without
            // it is left unchanged.
            final String newBase = oldBase.replace("8way", "4way");

            this.page.joystickPad.setImageResource(this.page.resources.getDrawableId(newBase));

            this.page.widget.setSkin("csg_joystick_nub", null, newBase, null);
        } else {
            // With no widget yet, the default gray 4-way base is shown.
            this.page.joystickPad.setImageResource(R.drawable.csg_joystick_4way_base_gray);
        }
    }
}
