/*
 * Help dialog built from an inflated layout, with an OK button and a cancel path that both report
 * back through the Handler given to the constructor. loadArguments sets showNextItem from a
 * Bundle. The OK and cancel listeners read that flag to decide whether to post a message, so it
 * matters only if it is loaded before the user acts.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import jp.co.soliton.securedesktop.client.R;

public class EditorHelpDialog extends AlertDialog {
    Handler handler;
    boolean showNextItem = false;

    public EditorHelpDialog(Context context, Handler handler) {
        super(context);

        this.handler = handler;
    }

    private DialogInterface.OnCancelListener cancelListener = new EditorHelpCancelListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.gamepad_editor_help_view1, null);
        // The custom view is set before super.onCreate because AlertDialog installs its view
        // during creation.
        setView(view);

        view.findViewById(R.id.gamepad_help_item_ok).setOnClickListener(new EditorHelpOkListener(this));

        setOnCancelListener(cancelListener);

        super.onCreate(savedInstanceState);
    }

    public void loadArguments(Bundle bundle) {
        // A Bundle without this key reads as false, so no follow-up message is sent.
        showNextItem = bundle.getBoolean("SHOW_NEXT_ITEM");
    }
}
