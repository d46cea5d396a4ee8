/*
 * When a modifier dialog closes, reads whether its left option was selected and which key the
 * dialog was opened for. It then has the page redraw that key's image through setWinKeyImage.
 */
package com.galsario.remote.xpad.component.binding;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.galsario.remote.xpad.dialog.ModifierKeyDialog;

class ModifierDialogDismissListener
implements DialogInterface.OnDismissListener
{
    final KeyGestureListener owner;
    
    ModifierDialogDismissListener(final KeyGestureListener owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        // The cast holds only for dialogs built as ModifierKeyDialog, as KeyGestureListener builds
        // them.
        ModifierKeyDialog modifierDialog = (ModifierKeyDialog) dialog;
        boolean stateLeft = modifierDialog.isLeftSelected();
        int keyId = modifierDialog.keyId;
        ImageView view = (ImageView) owner.owner.view.findViewById(keyId);
        owner.owner.setWinKeyImage(view, stateLeft);
    }
}
