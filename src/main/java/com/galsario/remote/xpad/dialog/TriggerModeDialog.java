/*
 * Alert dialog that only shows an inflated trigger mode layout, with no listeners or state of its
 * own.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import jp.co.soliton.securedesktop.client.R;

public class TriggerModeDialog extends AlertDialog {

    public TriggerModeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.gamepad_trigger_mode_dialog, null);
        // The view is set before super.onCreate so that AlertDialog installs it during creation.
        setView(view);

        super.onCreate(savedInstanceState);
    }
}
