/*
 * Asks for a one-time passcode and hands it to the owning login activity. onCreate builds the
 * alert with an edit field whose Enter key presses OK. prepareDialog resets the field and the
 * title for each showing. OK stores the raw text in passcode and posts PasscodeSubmitTask, which
 * passes it to STELoginActivity.submitOtp. Cancel does nothing beyond hiding the keyboard.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasscodeDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private static final Logger logger = LoggerFactory.getLogger("ST-Main");

	/**
	 * Read by PasscodeSubmitTask after the OK click; onCreate resets it to empty.
	 */
	String passcode = "";
	
	public PasscodeDialog(Context context){
    	super(context);
    	// The context must be an Activity. PasscodeSubmitTask later casts it further, to
    	// STELoginActivity.
    	setOwnerActivity((Activity) context);
    	setCanceledOnTouchOutside(false);
    }

	
	@Override
    public void onClick(DialogInterface dialog, int which) {
	    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    	switch (which) {
    	case DialogInterface.BUTTON_POSITIVE:
    		// submit
    		final EditText e_pwd = (EditText)findViewById(R.id.pwd_edittext);
    		// The passcode is taken exactly as typed, without trimming.
    		passcode = e_pwd.getText().toString();
    		// Posted to this thread's looper, so submission runs only after this click callback
    		// has returned.
    		new Handler().post(new PasscodeSubmitTask(this));
    		break;
    	case DialogInterface.BUTTON_NEGATIVE:
    		break;
    	}	
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        logger.trace("InputPasscodeDialog::onCreate+");

        passcode = "";
        
    	LayoutInflater mInflater = getLayoutInflater();

        View v = mInflater.inflate(R.layout.passcode_dialog, null);
        setView(v);
        
        // The holo icon is used from Honeycomb on and the platform alert icon below it.
        setIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.ic_dialog_alert_holo_light : android.R.drawable.ic_dialog_alert);
     
        final EditText e = (EditText)v.findViewById(R.id.pwd_edittext);
        e.addTextChangedListener(new PasscodeTextWatcher(this));
        e.setOnKeyListener(new PasscodeKeyListener(this));
        e.setTypeface(Typeface.SANS_SERIF); 
        e.setHintTextColor(Color.GRAY);

        setTitle(R.string.app_soliton);
        
        // Both buttons are set before super.onCreate so that AlertDialog lays them out.
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok_button), this);
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button), this);

        super.onCreate(savedInstanceState);
        logger.trace("InputPasscodeDialog::onCreate-");
    }

	/**
	 * Must run after the dialog is created, since it looks up views and buttons that exist only
	 * then; a null bundle throws. A non-empty message becomes the title, the field is cleared and
	 * the message text is hidden.
	 */
	public void prepareDialog(Bundle bundle)
    {
		String msg = bundle.getString("message");
    	logger.trace("InputPasscodeDialog::onPrepareDialog - msg=" + msg);
    	final EditText e_pwd = (EditText)findViewById(R.id.pwd_edittext);
    	final TextView msg_field = (TextView) findViewById(R.id.pwd_message);
    	final ImageView iv = (ImageView) findViewById(DisplayUtils.getViewId("icon"));
    	if(iv != null){
    		iv.setVisibility(View.GONE);
    	}
    	
    	
    	if(!TextUtils.isEmpty(msg))
    	{
    		setTitle(msg);
    	}
    	e_pwd.setText("");
    	e_pwd.setHint("Input your passcode");
    	e_pwd.setVisibility(View.VISIBLE);
    	msg_field.setVisibility(View.GONE);
    	
    	Button btn_pos = this.getButton(BUTTON_POSITIVE);
    	btn_pos.setVisibility(View.VISIBLE);
    	Button btn_neg = this.getButton(BUTTON_NEGATIVE);
    	btn_neg.setText(R.string.cancel_button);
    	logger.trace("InputPasscodeDialog::onPrepareDialog-");
    }
}
