/*
 * Shows a title-less prompt for a personal code, using buttons from its own layout instead of
 * AlertDialog buttons. onCreate binds the views and listeners, and configure sets the server name
 * and the warning for a hint type. The positive button sends the trimmed code to the caller's
 * handler as message 104 and then dismisses. Cancelling goes through PscCancelListener as message
 * 105. EnterKeyListener reuses the positive button, so onCreate must have assigned it first.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.CallbackHandler;
import com.galsario.remote.serverlist.ServerListItem;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonalCodeDialog extends AlertDialog implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private TextView panelNameView;
    private EditText codeEdit;
    private TextView warningView;

    /**
     * Package-visible so EnterKeyListener can click it; null until onCreate runs.
     */
    Button positiveButton = null;
    private Button negativeButton = null;

    CallbackHandler listener;

    public PersonalCodeDialog(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws.
        setOwnerActivity((Activity) context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        switch (view.getId()) {
            default:
                break;

            case R.id.buttonNegative:
                // cancel() fires PscCancelListener, which reports message 105.
                cancel();
                break;

            case R.id.buttonPositive:
                // Leading and trailing spaces are trimmed, so "  1234 " is sent as "1234".
                String codeString = codeEdit.getText().toString().trim();
                if (listener != null) {
                    listener.sendMessage(listener.obtainMessage(104, codeString));
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is created, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater factory = getLayoutInflater();
        View textEntryView = factory.inflate(R.layout.password_psc_dialog, null);
        setView(textEntryView);

        panelNameView = (TextView) textEntryView.findViewById(R.id.pannel_name);
        codeEdit = (EditText) textEntryView.findViewById(R.id.personalcode_text);
        warningView = (TextView) textEntryView.findViewById(R.id.warning_msg);
        warningView.setVisibility(View.GONE);

        TextWatcher watcher = new PscTextWatcher(this);
        codeEdit.addTextChangedListener(watcher);
        codeEdit.setOnKeyListener(new EnterKeyListener(this));
        codeEdit.setTypeface(Typeface.SANS_SERIF);
        codeEdit.setHintTextColor(Color.GRAY);

        // These buttons come from the inflated layout, not from setButton, so their clicks go to
        // onClick(View) and are matched by view id.
        positiveButton = (Button) textEntryView.findViewById(R.id.buttonPositive);
        negativeButton = (Button) textEntryView.findViewById(R.id.buttonNegative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        setOnCancelListener(new PscCancelListener(this));
        super.onCreate(savedInstanceState);
    }

    /**
     * Missing args give type -1 and an absent hintType gives 0. Both take the default branch,
     * which hides the warning.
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

        switch (type) {
            default:
                warningView.setVisibility(View.GONE);
                break;

            // Worked cases: with no server in args the warning is shown; a server whose
            // credentials are null or zero-length hides it; a non-empty array shows it.
            case 13:
                // warning stays visible unless the server is known to have no credentials
                boolean privbleSessionexisted = true;
                if (server != null) {
                    byte[] credential = server.getCredentials();
                    int credLen = (credential != null) ? credential.length : 0;
                    if (credLen == 0) {
                        privbleSessionexisted = false;
                    }
                }
                warningView.setVisibility(privbleSessionexisted ? View.VISIBLE : View.GONE);
                break;
        }

        // Cleared after the switch, so each configure starts with an empty code field.
        codeEdit.setText("");
    }

}
