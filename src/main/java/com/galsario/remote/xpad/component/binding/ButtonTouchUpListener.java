/*
 * Calls the owner's showMacKeys on every touch event it receives, whatever the action (down, move
 * or up), and consumes each event by returning true.
 */
package com.galsario.remote.xpad.component.binding;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchUpListener
implements View.OnTouchListener
{
    final XpadWizardKeysChooseCombination owner;
    
    ButtonTouchUpListener(final XpadWizardKeysChooseCombination owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        owner.showMacKeys();
        return true;
    }
}
