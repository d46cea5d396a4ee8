/*
 * Lets the user type a server IP and port and add them as a ServerAddress to an IpListView.
 * onActivityCreated finds the list, adds its header and binds the input views; setupListeners then
 * disables the add button, attaches text watchers and key listeners, and fills the port field with
 * 6783. isPortValid, isIpEntered and getPort read the fields directly and are shared by onClick
 * and updatePortDescription. onStart reloads the list and onStop releases it, both relying on
 * ipListView having been set in onActivityCreated.
 */
package com.galsario.remote.preference.pad;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.bean.ServerAddress;
import com.galsario.remote.preference.IpListView;
import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentSpecifyIP extends Fragment implements View.OnClickListener {
    private static final Logger log = LoggerFactory.getLogger("ST-View");
    EditText ipText;
    EditText portText;

    private TextView portDescText;
    Button addButton;
    private IpListView ipListView;
    TextView addedTitle;

    /**
     * For a valid port P the text shows P+1 and P+2, so 6783 gives 6784 and 6785; an invalid port
     * shows the error string in red. An empty port counts as valid, and getPort then supplies
     * 6783.
     */
    final void updatePortDescription() {
        if (portDescText == null) {
            return;
        }

        if (isPortValid()) {
            int port = getPort();
            String portForPCDesc = String.format(getActivity().getResources().
                    getString(R.string.settings_header_specify_ip_port_desc), port + 1, port + 2);
            portDescText.setText(portForPCDesc);
            portDescText.setTextColor(Color.BLACK);
        } else {
            portDescText.setText(R.string.settings_header_specify_ip_port_err);
            portDescText.setTextColor(Color.RED);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!DisplayUtils.isTablet()) {
            getActivity().getActionBar().setTitle(R.string.settings_header_specify_ip_header);
        }
        setupIpList();
        setupListeners();

    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden on every click, before the view id is checked.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.advanced_add_btn:
                // Both checks are repeated here; if either fails, the click does nothing.
                if (isPortValid() && isIpEntered() ) {
                    ipListView.addDevice(new ServerAddress(ipText.getText().toString().trim(), getPort()));
                    // After adding, the IP field is cleared, the port goes back to 6783, and the
                    // add button is disabled again.
                    ipText.setText("");
                    resetPortField();
                    addButton.setEnabled(false);
                    addButton.setClickable(false);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = (View) inflater.inflate(R.layout.settings_specify_ip_list, container, false);
        DisplayUtils.applyLayout(root, getActivity());
        return root;
    }

    @Override
    public void onStart() {
        ipListView.reload();
        super.onStart();
    }

    @Override
    public void onStop() {
        ipListView.release();
        super.onStop();
    }

    private void setupIpList() {
        ipListView = (IpListView) getActivity().findViewById(R.id.ip_list_view);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.settings_specify_ip_header, ipListView, false);
        ipListView.addHeaderView(header);
        // A SpecifyIpVisibilityListener holding this fragment is told when the list's size
        // changes.
        ipListView.setOnSizeChangeListener(new SpecifyIpVisibilityListener(this));
        bindViews();
    }

    final boolean isIpEntered() {
        return !TextUtils.isEmpty(ipText.getText().toString().trim());
    }

    /**
     * Empty input is valid, and getPort then uses 6783. Otherwise the text must be digits only
     * with a value from 1 to 65535: "0" and "65536" fail. A digit string too long for int, such as
     * "99999999999", makes parseInt throw, leaving port at 0 and so invalid.
     */
    final boolean isPortValid() {
        String portString = portText.getText().toString().trim();

        boolean valid = true;
        if (!TextUtils.isEmpty(portString)) {
            if (!TextUtils.isDigitsOnly(portString)) {
                valid = false;
            } else {
                int port = 0;
                try {
                    port = Integer.parseInt(portString);
                } catch (Exception e) {
                    // parseInt() may throw NumberFormatException
                }
                if (port <= 0 || port > 65535) {
                    valid = false;
                }
            }
        }
        return valid;
    }

    private void bindViews() {
        ipText = (EditText) getActivity().findViewById(R.id.advanced_ip_text);
        portText = (EditText) getActivity().findViewById(R.id.advanced_port_text);
        addButton = (Button) getActivity().findViewById(R.id.advanced_add_btn);
        portDescText = (TextView) getActivity().findViewById(R.id.advanced_port_text_desc);
        addedTitle = (TextView) getActivity().findViewById(R.id.address_added_title);
    }

    /**
     * Any parse failure, including empty text, returns 6783, which is why both callers here check
     * isPortValid first.
     */
    private int getPort() {
        // default port when the field cannot be parsed
        int port = 6783;
        try {
            port = Integer.parseInt(portText.getText().toString().trim());
        } catch (Exception e) {
            port = 6783;
        }
        return port;
    }

    private void setupListeners() {
        addButton.setEnabled(false);
        addButton.setClickable(false);

        // This runs while the port field may still be empty. The watchers are attached before
        // resetPortField, so its setText passes through them.
        updatePortDescription();
        ipText.addTextChangedListener(new SpecifyIpTextWatcher(this));
        // The IP and port fields get different key listeners, and each field has its own watcher
        // instance.
        ipText.setOnKeyListener(new SpecifyIpEnterKeyListener(this));

        portText.addTextChangedListener(new SpecifyIpTextWatcher(this));
        portText.setOnKeyListener(new SpecifyIpSubmitKeyListener(this));

        addButton.setOnClickListener(this);
        resetPortField();
    }

    private void resetPortField() {
        // The null check covers calls made before bindViews has run.
        if (portText != null) {
            portText.setText("6783");
        }
    }
}
