/*
 * Calls the owner's showWinKeys on every touch event it receives, whatever the action (down, move
 * or up), and consumes each event by returning true.
 */
package com.galsario.remote.xpad.component.binding;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchDownListener
implements View.OnTouchListener
{
    final XpadWizardKeysChooseCombination owner;
    
    ButtonTouchDownListener(final XpadWizardKeysChooseCombination owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        owner.showWinKeys();
        return true;
    }
}
