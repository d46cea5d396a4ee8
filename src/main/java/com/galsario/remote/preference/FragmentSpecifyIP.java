/*
 * Lets the user enter a server address and port and add them to an IpListView. onCreate sets up
 * the title bar, then initListView, which adds the header and finds the input views, then
 * initListeners. That order matters, because the listeners need the views found by findViews. Text
 * watchers and key listeners watch both fields, and the add button starts disabled. onClick checks
 * the port and address, adds a ServerAddress, then resets the fields. The list is reloaded in
 * onStart and released in onStop.
 */
package com.galsario.remote.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.bean.ServerAddress;
import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentSpecifyIP extends Activity implements View.OnClickListener {
	final static Logger LOG = LoggerFactory.getLogger("ST-View");

	private IpListView ipListView;
	
	EditText ipEdit;
	EditText portEdit;

	Button addButton;
	TextView addedTitle;
    private TextView portDesc;

    private void initListeners() {
        // Starts disabled; the button is never enabled again in this class.
        this.addButton.setEnabled(false);
        this.addButton.setClickable(false);
        updatePortDesc();

        this.ipEdit.addTextChangedListener(new SpecifyIpTextWatcher(this));
        this.ipEdit.setOnKeyListener(new SpecifyIpKeyListener(this));
        this.portEdit.addTextChangedListener(new SpecifyIpTextWatcher(this));
        this.portEdit.setOnKeyListener(new SpecifyIpEnterKeyListener(this));
        this.addButton.setOnClickListener(this);

        // The default is set after the watchers are attached, so setting the text fires them just
        // as typing would.
        setDefaultPort();
    }

    private void setDefaultPort() {
        if (this.portEdit != null) {
            this.portEdit.setText("6783");
        }
    }
	
	/**
	 * Shows the two ports after the chosen one, or an error in red. For example, a port of 6783,
	 * or an empty field, which getPort turns into 6783, gives 6784 and 6785.
	 */
	final void updatePortDesc() {
		if (this.portDesc == null) {
			return;
		}
		
		if (this.isPortValid()) {
			int port = this.getPort();
			final String desc = String.format(
                    getResources().getString(R.string.settings_header_specify_ip_port_desc),
                    port + 1, port + 2);
			this.portDesc.setText(desc);
			this.portDesc.setTextColor(0xFF000000);
		} else {
			this.portDesc.setText(R.string.settings_header_specify_ip_port_err);
			this.portDesc.setTextColor(0xFFFF0000);
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for any click, before the view id is checked.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (R.id.advanced_add_btn == v.getId()) {
			// Invalid input just returns, with no message beyond the port description already
			// shown.
			if (!isPortValid())
				return;
			if (!hasIpText())
				return;

            // The address is stored trimmed; an empty port field becomes 6783 through getPort.
            ipListView.addDevice(new ServerAddress(ipEdit.getText().toString().trim(), getPort()));

            ipEdit.setText("");
            // Restoring the default port fires the watchers, and the button is then disabled again
            // because the address field is now empty.
            setDefaultPort();
            addButton.setEnabled(false);
            addButton.setClickable(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        LOG.trace("FragmentSpecifyIP::onCreate");

		super.onCreate(savedInstanceState);
        // Requested after super.onCreate but before setContentView, since window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.settings_specify_ip_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_settings);
        setupTitleBar();

		initListView();
		initListeners();
		
		DisplayUtils.applyDisplaySettings(this);
	}

    @Override
    protected void onStart() {
	    LOG.trace("FragmentSpecifyIP::onStart");
	    // Reloaded before super.onStart and paired with release() in onStop, so the list holds its
	    // data only while the activity is started.
	    this.ipListView.reload();
        super.onStart();
    }

    @Override
	protected void onStop() {
		LOG.trace("FragmentSpecifyIP::onStop");
		this.ipListView.release();
		super.onStop();
	}

	private void initListView() {
		this.ipListView = (IpListView) findViewById(R.id.ip_list_view);
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View header = inflater.inflate(R.layout.settings_specify_ip_header, this.ipListView, false);
		this.ipListView.addHeaderView(header);
		this.ipListView.setOnSizeChangeListener(new SpecifyIpSizeListener(this));
		// findViews runs after the header is added, so the input views inside it can be found;
		// initListeners depends on these fields.
		findViews();
	}

    final boolean hasIpText() {
		return !TextUtils.isEmpty(this.ipEdit.getText().toString().trim());
	}
	
	/**
	 * Empty input is valid and digits are required. A value that cannot be parsed leaves p at 0
	 * and is rejected. For example, "443" is valid, while "0", "65536" and "99999999999" (too
	 * large for an int) are all invalid.
	 */
	final boolean isPortValid() {
		final String trimed = this.portEdit.getText().toString().trim();

		// An empty port is accepted; getPort() then falls back to the default.
		if (TextUtils.isEmpty(trimed))
			return true;

		if (!TextUtils.isDigitsOnly(trimed))
			return false;

		int p = 0;

		try {
			p = Integer.parseInt(trimed);
		} catch (Exception e) {
		}

		if (p <= 0 || p > 65535)
			return false;

		return true;
	}
	
	private void findViews() {
		this.ipEdit = (EditText) findViewById(R.id.advanced_ip_text);
        this.portEdit = (EditText) findViewById(R.id.advanced_port_text);
        this.addButton = (Button) findViewById(R.id.advanced_add_btn);
        this.portDesc = (TextView) findViewById(R.id.advanced_port_text_desc);
        this.addedTitle = (TextView) findViewById(R.id.address_added_title);
	}
	
	/**
	 * Falls back to 6783 when the field is empty or cannot be parsed as an int.
	 */
	private int getPort() {
		int p = 6783;
		
		try {
			p = Integer.parseInt(this.portEdit.getText().toString().trim());
		} catch (Exception e) {
		}
		
		return p;
	}

    private void setupTitleBar() {
        LinearLayout homeBar = (LinearLayout) findViewById(R.id.title_bar_home);
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        title.setText(R.string.settings_header_specify_ip_header);
        homeBar.setOnClickListener(new SpecifyIpCancelListener(this));
    }
}
