/*
 * Runs when a ModifierKeyDialog closes. It reads the side the user chose and the id of the key the
 * dialog was opened for, finds that key's image on the owning page and asks the page to redraw it.
 */
package com.galsario.remote.xpad.wizard.appearance;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.galsario.remote.xpad.dialog.ModifierKeyDialog;

class ButtonIconHelper implements DialogInterface.OnDismissListener {
    final KeyGestureListener owner;

    ButtonIconHelper(KeyGestureListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ModifierKeyDialog window = (ModifierKeyDialog) dialog;
        boolean leftSelected = window.isLeftSelected();
        int viewId = window.keyId;
        ImageView key = (ImageView) owner.host.view.findViewById(viewId);

        owner.host.setKeyImage(key, leftSelected);
    }
};
