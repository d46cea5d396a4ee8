/*
 * Full-screen progress dialog shown while connecting. onCreate inflates the layout and caches the
 * message text, background panel and cancel button, and prepareDialog then styles those views from
 * a Bundle of flags. prepareDialog must run after onCreate, because before that the cached views
 * are still null. The cancel button goes through onClick to Dialog.cancel.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.soliton.securedesktop.client.R;

import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.AppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionProgressDialog extends Dialog implements android.view.View.OnClickListener {
	private static final Logger	logger	= LoggerFactory.getLogger("ST-Main");

	private TextView			messageView;
	private ViewGroup			panel;
	private Button				cancelButton;

	public ConnectionProgressDialog(Context context) {
		super(context, R.style.TransparentDialog);
		messageView = null;
		panel = null;
		cancelButton = null;
	}

	public void prepareDialog(Bundle args) {
		logger.trace("ConnectionProgressDialog::onPrepareDialog");
		ProgressBar pb = (ProgressBar) findViewById(R.id.progress);
		pb.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		// A null Bundle gives the plain connecting style on black. A non-null Bundle is checked in
		// the order PreLogin, WakeConnect, AutoConnect, and the first true flag wins; if none is
		// true, the views keep their previous state.
		if (args != null) {
			int dimColor = getContext().getResources().getColor(R.color.screen_dark_transparent);

			if (args.getBoolean("PreLogin", false)) {
				// OOBE background
				if (AppConfig.isEnterprise()) {
					panel.setBackgroundResource(R.drawable.oobe_lite_bg_ste);
				} else if (ProductPolicy.PolicyProvider.isStp()) {
					panel.setBackgroundResource(R.drawable.oobe_lite_bg);
				} else if (ProductPolicy.PolicyProvider.isStb()) {
					panel.setBackgroundResource(R.drawable.oobe_lite_bg_stb);
				}

				messageView.setText(R.string.prelogin_msg);
				// Pre-login hides the cancel button, so this button cannot cancel the dialog in
				// that mode.
				cancelButton.setVisibility(View.GONE);
			} else if (args.getBoolean("WakeConnect", false)) {
				panel.setBackgroundColor(dimColor);
				messageView.setText(R.string.waking);
				cancelButton.setText(R.string.back_to_serverlist);
				cancelButton.setVisibility(View.VISIBLE);
			} else if (args.getBoolean("AutoConnect", false)) {
				panel.setBackgroundColor(dimColor);
				messageView.setText(R.string.auto_connect_message);
				cancelButton.setText(R.string.cancel_button);
				cancelButton.setVisibility(View.VISIBLE);
			}
		} else {
			panel.setBackgroundColor(Color.BLACK);
			messageView.setText(R.string.connecting);
			cancelButton.setText(R.string.cancel_button);
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		logger.trace("ConnectionProgressDialog::onClick");

		// Only the cancel button is handled; clicks from any other view id fall through the
		// switch.
		int id = v.getId();
		switch (id) {
			case R.id.cancel: {
				cancel();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.trace("ConnectionProgressDialog::onCreate");
		View v = getLayoutInflater().inflate(R.layout.connection_progress, null);
		setContentView(v);

		// Stretches the window to fill the screen in both directions, overriding the dialog
		// theme's size.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		messageView = (TextView) v.findViewById(R.id.message);
		panel = (ViewGroup) v.findViewById(R.id.panel);

		cancelButton = (Button) v.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		// don't cancel the dialog by touching outside
		setCanceledOnTouchOutside(false);
		super.onCreate(savedInstanceState);
	}
}
