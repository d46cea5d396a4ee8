/*
 * Shows a modal password prompt for a server. onCreate inflates the layout and wires the text
 * listeners and the OK and Cancel buttons; configure then adapts the same views to a hint type and
 * a server. OK sends the typed password to the caller's handler as message 100 and dismisses.
 * Cancel or the back key cancels the dialog, which PasswordCancelListener reports as message 105.
 * configure reads views that only onCreate assigns, so it must be called after the dialog has been
 * created.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.CallbackHandler;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.serverlist.ServerListItem;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private TextView panelNameView;
    private TextView panelTitleView;
    private TextView hintView;
    private EditText passwordEdit;
    private TextView warningView;

    /**
     * Handler supplied by configure. OK sends to it only when it is set, and
     * PasswordCancelListener also reports through it.
     */
    CallbackHandler listener;

    public PasswordDialog(Context context) {
        super(context);
        // Touches outside the dialog don't cancel it, so the prompt ends only through its buttons
        // or the back key.
        setCanceledOnTouchOutside(false);
    }


    @Override
    public void onClick(DialogInterface dialog, int btnId) {
        // Hides the soft keyboard before handling either button, so the keyboard does not stay up
        // after the dialog closes.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        switch (btnId) {
            case BUTTON_NEGATIVE:
                // Uses cancel() rather than dismiss() so that the cancel listener fires and
                // reports message 105.
                cancel();
                break;

            case BUTTON_POSITIVE:
                if (listener != null) {
                    // The text is sent untrimmed as the message object. The dismiss that follows
                    // does not fire the cancel listener, so OK produces only message 100.
                    listener.sendMessage(listener.obtainMessage(100, passwordEdit.getText().toString()));
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater factory = getLayoutInflater();
        View textEntryView = factory.inflate(R.layout.password_dialog, null);
        // The view must be set before super.onCreate, which builds the AlertDialog content from it
        // and from the buttons set below.
        setView(textEntryView);

        panelNameView = (TextView) textEntryView.findViewById(R.id.pannel_name);
        panelTitleView = (TextView) textEntryView.findViewById(R.id.pannel_title);
        hintView = (TextView) textEntryView.findViewById(R.id.pwd_hints);
        passwordEdit = (EditText) textEntryView.findViewById(R.id.pwd_edittext);
        warningView = (TextView) textEntryView.findViewById(R.id.warning_msg);
        warningView.setVisibility(View.GONE);

        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
        passwordEdit.setOnKeyListener(new PasscodeEnterListener(this));
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        passwordEdit.setHintTextColor(Color.GRAY);

        // Both buttons route to this dialog's onClick(DialogInterface, int), which branches on the
        // button id.
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok_button), this);
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button), this);

        setOnCancelListener(new PasswordCancelListener(this));

       super.onCreate(savedInstanceState);
    }

    /**
     * Applies a hint type and a server to an already created dialog. Missing args leave the type
     * at -1, and a Bundle without hintType gives 0; both reach the default branch and change no
     * visibility, so the views keep whatever the previous call set. If reading the server name
     * fails, the stack trace is printed and the old name stays.
     */
    public void configure(Bundle args, CallbackHandler callback) {
        listener = callback;
        int type = -1;
        ServerListItem server = null;
        if (args != null) {
            type = args.getInt("hintType");
            server = (ServerListItem) args.getSerializable(ServerListItem.class.getSimpleName());
        }

        if (server != null) {
            try {
                panelNameView.setText(server.getBestServer().getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clears any earlier entry, so a reused dialog never resubmits the previous password.
        passwordEdit.setText("");

        // Example: type 4 shows the server name, the advanced title and hint, the password field
        // and the warning. Type 3 is identical except that the warning is hidden.
        switch (type) {
            case 1:
                panelNameView.setVisibility(View.VISIBLE);
                if (ProductPolicy.PolicyProvider.isSte()) {
                    panelTitleView.setText(R.string.connect_pwd_ste);
                } else {
                    panelTitleView.setText(R.string.connect_pwd);
                }
                passwordEdit.setHint(R.string.email_pwd_hint);
                passwordEdit.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
                warningView.setVisibility(View.GONE);
                // getButton returns the buttons only after the dialog has been created, which is
                // one more reason configure must follow onCreate.
                getButton(BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                getButton(BUTTON_NEGATIVE).setText(R.string.cancel_button);
                break;

            case 3:
            case 4:
                panelNameView.setVisibility(View.VISIBLE);
                panelTitleView.setText(R.string.connect_pwd_adv);
                passwordEdit.setHint(R.string.password);
                passwordEdit.setVisibility(View.VISIBLE);
                hintView.setText(R.string.connect_pwd_adv_hint);
                hintView.setVisibility(View.VISIBLE);
                if (4 == type) {
                    warningView.setVisibility(View.VISIBLE);
                } else {
                    warningView.setVisibility(View.GONE);
                }
                getButton(BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                getButton(BUTTON_NEGATIVE).setText(R.string.cancel_button);
                break;

            // Type 2 turns the dialog into a notice with no entry field and no OK button. The
            // negative button, relabelled OK, cancels the dialog, so the caller receives message
            // 105.
            case 2:
                panelNameView.setVisibility(View.GONE);
                panelTitleView.setText(R.string.connect_pwd_wrong_tilte);
                passwordEdit.setVisibility(View.GONE);
                hintView.setText(R.string.connect_pwd_wrong_msg);
                hintView.setVisibility(View.VISIBLE);
                warningView.setVisibility(View.GONE);
                getButton(BUTTON_POSITIVE).setVisibility(View.GONE);
                getButton(BUTTON_NEGATIVE).setText(R.string.ok_button);
                break;

            default:
                break;
        }
    }


}
