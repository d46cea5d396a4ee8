/*
 * Full-screen, transparent progress dialog shown while a connection is set up. It inflates its own
 * layout, keeps references to the message text, panel and cancel button, and cancels itself when
 * that button is clicked. Touches outside the dialog do not close it.
 */
package com.galsario.remote.whiteboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionProgressDialog extends Dialog implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-View"); 
    private TextView messageView     = null;
    private LinearLayout panelView   = null;
    private Button cancelButton      = null;

    public ConnectionProgressDialog(Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    public void onClick(View v) {
        logger.trace("ConnectionProgressDialog::onClick+");

        // Only the cancel button is handled; cancel() also notifies any cancel listener registered
        // on the dialog.
        switch (v.getId()) {
            case R.id.cancel: {
                cancel();
            } break;
        }

        logger.trace("ConnectionProgressDialog::onClick-");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("ConnectionProgressDialog::onCreate");
        View contentView = getLayoutInflater().inflate(R.layout.wb_initializing_progress, null);

        setContentView(contentView);
        // Setting the window size after setContentView makes the dialog cover the whole screen
        // instead of wrapping its content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);

        messageView = (TextView)contentView.findViewById(R.id.message);
        panelView   = (LinearLayout)contentView.findViewById(R.id.panel);
        cancelButton = (Button)contentView.findViewById(R.id.cancel);
        // The cancel button starts hidden, so it cannot cancel the dialog until other code makes
        // it visible.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);

        this.setCanceledOnTouchOutside(false);

        super.onCreate(savedInstanceState);
        logger.trace("ConnectionProgressDialog::onCreate-");
    }
}
