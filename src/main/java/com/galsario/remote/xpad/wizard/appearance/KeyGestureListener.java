/*
 * Handles gestures on the modifier key images of a key combination page. A single tap flips a
 * key's activated state. A long press always activates the key, and while the Win button is active
 * it also opens a ModifierKeyDialog for the Win Ctrl, Alt and Shift keys. Closing that dialog
 * updates the key image through ButtonIconHelper.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.app.AlertDialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galsario.remote.xpad.dialog.ModifierKeyDialog;

import jp.co.soliton.securedesktop.client.R;

class KeyGestureListener extends GestureDetector.SimpleOnGestureListener {
    final KeyCombinationPage host;
    final Context context;

    KeyGestureListener(KeyCombinationPage host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The event's source value is used as the id of the key view to look up.
        int curSelectedId = e.getSource();

        ImageView key = (ImageView) host.view.findViewById(curSelectedId);
        key.setActivated(true);
        if (host.winButton.isActivated()) {
            switch (curSelectedId) {
                case R.id.key_win_ctrl:
                case R.id.key_win_alt:
                case R.id.key_win_shift:
                    // The key's tag holds its last side choice as a Boolean, and a key with no tag
                    // opens the dialog with true.
                    boolean defaultState = true;
                    if (key.getTag() != null)
                        defaultState = (Boolean) key.getTag();
                    AlertDialog window = new ModifierKeyDialog(context, key.getId(), defaultState);
                    window.setOnDismissListener(new ButtonIconHelper(this));
                    window.show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        int curSelectedId = e.getSource();
        ImageView key = (ImageView) host.view.findViewById(curSelectedId);
        key.setActivated(!key.isActivated());
        if (key.isActivated()) {
            // Activating a key gives it a tag of true if it has none and keeps any existing tag,
            // while deactivating leaves the tag as it is.
            key.setTag(((key.getTag() == null) ? true : ((Boolean) key.getTag())));
        }
        return true;
    }
};
