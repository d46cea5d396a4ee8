/*
 * Enables the save dialog's positive button only while the name field holds at least one
 * character. It runs after every edit of the field, so clearing the name disables saving and
 * typing enables it again.
 */
package com.galsario.remote.xpad.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class ProfileNameWatcher implements TextWatcher {

    final AlertDialog dialog;
    final XpadEditor  editor;
    final EditText    nameInput;

    ProfileNameWatcher(XpadEditor editor, EditText nameInput, AlertDialog dialog) {
        this.editor = editor;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field instead of the Editable passed in; they hold the same text because the
        // watcher is attached to nameInput.
        String name = nameInput.getText()
                               .toString();
        // Whitespace counts as content, so a name of only spaces keeps the button enabled.
        if (name.length() > 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                  .setEnabled(true);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                  .setEnabled(false);
        }
    }
}
