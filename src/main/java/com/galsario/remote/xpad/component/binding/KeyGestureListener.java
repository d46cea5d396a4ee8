/*
 * Turns single taps and long presses on the modifier key images into selection changes. Each
 * event's source value is used as the id of a key view inside the owner's view, so events must
 * carry that id there. A tap flips the key's activated state. A long press activates the key and,
 * while the owner's winButton is activated, opens a ModifierKeyDialog for the ctrl, alt and shift
 * keys; ModifierDialogDismissListener handles the dialog's dismissal.
 */
package com.galsario.remote.xpad.component.binding;

import android.app.AlertDialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galsario.remote.xpad.dialog.ModifierKeyDialog;

import jp.co.soliton.securedesktop.client.R;

class KeyGestureListener
extends GestureDetector.SimpleOnGestureListener
{
    final XpadWizardKeysChooseCombination owner;
    final Context context;
    
    KeyGestureListener(final XpadWizardKeysChooseCombination owner, final Context context)
    {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onLongPress(final MotionEvent e)
    {
        int keyId = e.getSource();
        
        ImageView keyView = (ImageView)owner.view.findViewById(keyId);
        keyView.setActivated(true);
        
        if (owner.winButton.isActivated())
        {
            switch(keyId)
            {
                case R.id.key_win_ctrl:
                case R.id.key_win_alt:
                case R.id.key_win_shift:
                    // A key without a tag opens the dialog with true as its selection.
                    boolean selected = keyView.getTag() != null ? (Boolean)keyView.getTag() : true;
                    AlertDialog dialog = new ModifierKeyDialog(context, keyView.getId(), selected);
                    dialog.setOnDismissListener(new ModifierDialogDismissListener(this));
                    dialog.show();
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e)
    {
        int keyId = e.getSource();

        ImageView key = (ImageView)owner.view.findViewById(keyId);
        key.setActivated(!key.isActivated());

        if (key.isActivated()) {
            // On activation, a missing tag becomes true and an existing one is kept; deactivation
            // leaves the tag unchanged.
            boolean oldState = key.getTag() != null ? (Boolean)key.getTag() : true;
            key.setTag(oldState);
        }

        return true;
    }
}
