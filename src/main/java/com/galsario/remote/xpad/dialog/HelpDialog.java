/*
 * Help menu dialog with three item entries and a close button. Each item sends message 508 to the
 * Handler passed to the constructor, with arg1 numbered 1 to 3, and leaves the dialog open. Only
 * the close button dismisses it.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import jp.co.soliton.securedesktop.client.R;

public class HelpDialog extends AlertDialog {
    Handler handler;

    public HelpDialog(Context context, Handler handler) {
        super(context);

        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.gamepad_help_dialog, null);

        view.findViewById(R.id.xpad_help_item_1).setOnClickListener(new HelpItemOneListener(this));
        view.findViewById(R.id.xpad_help_item_2).setOnClickListener(new HelpItemTwoListener(this));
        view.findViewById(R.id.xpad_help_item_3).setOnClickListener(new HelpItemThreeListener(this));
        view.findViewById(R.id.xpad_help_close_button).setOnClickListener(new HelpCloseListener(this));

        // The custom view is set before super.onCreate so that AlertDialog installs it during
        // creation.
        setView(view);

        super.onCreate(savedInstanceState);
    }
}
