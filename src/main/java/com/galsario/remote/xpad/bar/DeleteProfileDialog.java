/*
 * Confirmation dialog for deleting one profile. onCreate builds the title from the profile's title
 * and wires both buttons to this same click handler. A press of the positive button dismisses the
 * dialog and then notifies the listener given to setListener; cancelling, by the negative button
 * or by a touch outside, notifies nothing.
 */
package com.galsario.remote.xpad.bar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import jp.co.soliton.securedesktop.client.R;

public class DeleteProfileDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private OnDeleteConfirmedListener listener;
    private ProfileManager.ProfileItem profileSource;

    public DeleteProfileDialog(Context context, ProfileManager.ProfileItem profileSource) {
        super(context);
        this.profileSource = profileSource;
    }

    public void setListener(OnDeleteConfirmedListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteConfirmedListener {
        void onDeleteConfirmed();
    }

    @Override
    public void cancel() {
        super.cancel();
        dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_NEGATIVE: {
                cancel();
                break;
            }
            case DialogInterface.BUTTON_POSITIVE: {
                // The dialog is closed before the callback runs; with no listener set, the
                // confirmation has no effect beyond closing.
                dismiss();
                if (listener != null) {
                    listener.onDeleteConfirmed();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String format = getContext().getString(R.string.xpad_profile_delete_dialg);
        // With no profile data the placeholder gets an empty string; otherwise the title is
        // wrapped in double quotes, so My PC becomes "My PC".
        String name = (profileSource.getData() == null)? "":"\"" + profileSource.getData().getTitle() + "\"";
        setTitle(String.format(format, name));
        setIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)?
                R.drawable.ic_dialog_alert_holo_light:
                android.R.drawable.ic_dialog_alert);
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.xpad_profile_delete_dialg_btnDelete), this);
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.xpad_profile_delete_dialg_btnCancel), this);
        setCanceledOnTouchOutside(true);
        // Title, icon and buttons are set before super.onCreate, which builds the dialog's views
        // from them.
        super.onCreate(savedInstanceState);
    }
}
