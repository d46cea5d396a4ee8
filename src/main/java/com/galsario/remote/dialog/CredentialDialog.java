/*
 * Collects a user name, password and optional domain for a server and reports the result to a
 * CallbackHandler. onCreate inflates the layout, wires the helper listeners in this package to the
 * package-private fields they read, and sets the initial submit state. bind must come after
 * onCreate, because it writes into the views that onCreate looks up. Submitting posts message 103
 * carrying the trimmed fields and the save flag, then dismisses. Cancelling, by button or by back
 * key, posts 105 through CancelListener.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.CallbackHandler;
import com.galsario.remote.serverlist.ServerListItem;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialDialog extends AlertDialog implements View.OnClickListener 
{
  private static final Logger logger = LoggerFactory.getLogger("ST-Main");

  /**
   * Package-private so the key, switch and cancel listeners in this package can read them; handler
   * stays null until bind sets it.
   */
  View domainContainer;
  CallbackHandler handler;
  Button positiveButton;
  EditText domainText;
  EditText userText;
  private CompoundButton domainSwitch;
  private Button negativeButton;
  private View panelContent;
  private TextView panelName;
  private CompoundButton saveSwitch;
  private EditText passwordText;
  private TextView warningMessage;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Window features must be requested before the content is installed, which AlertDialog does in
    // super.onCreate.
    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    LayoutInflater mInflater = getLayoutInflater();

    View view = mInflater.inflate(R.layout.password_osc_dialog, null);
    // setView has to come before super.onCreate so that AlertDialog installs this view as the
    // dialog body.
    setView(view);

    panelContent = view.findViewById(R.id.pannel_content);
    panelName = (TextView) view.findViewById(R.id.pannel_name);
    userText = (EditText) view.findViewById(R.id.user_text);
    passwordText = (EditText) view.findViewById(R.id.password_text);
    domainText = (EditText) view.findViewById(R.id.domain_text);
    domainContainer = view.findViewById(R.id.domain_container);
    warningMessage = (TextView)view.findViewById(R.id.warning_msg);
    // The warning starts hidden; bind shows it only for hint type 13.
    warningMessage.setVisibility(View.GONE);

    saveSwitch = (CompoundButton) view.findViewById(R.id.save_switch);
    if(saveSwitch != null) {
      saveSwitch.setChecked(false);
    }
    domainSwitch = (CompoundButton) view.findViewById(R.id.domain_switch);
    domainSwitch.setChecked(false);
    // The domain row starts hidden; DomainSwitchListener shows it when the switch is turned on.
    domainContainer.setVisibility(View.GONE);
    if(domainSwitch != null) {
      domainSwitch.setOnCheckedChangeListener(new DomainSwitchListener(this));
      domainSwitch.setChecked(false);
    }
    
    CredentialTextWatcher textWatcher = new CredentialTextWatcher(this);
    userText.addTextChangedListener(textWatcher);
    passwordText.addTextChangedListener(textWatcher);
    domainText.addTextChangedListener(textWatcher);
    
    passwordText.setOnKeyListener(new PasswordKeyListener(this));
    domainText.setOnKeyListener(new DomainKeyListener(this));

    passwordText.setTypeface(Typeface.SANS_SERIF); 
    passwordText.setHintTextColor(Color.GRAY);

    positiveButton = (Button) view.findViewById(R.id.buttonPositive);
    negativeButton = (Button) view.findViewById(R.id.buttonNegative);

    positiveButton.setOnClickListener(this);
    negativeButton.setOnClickListener(this);

    setOnCancelListener(new CancelListener(this));

    // super.onCreate runs only after every view is wired, and the submit state is computed last,
    // once the fields exist.
    super.onCreate(savedInstanceState);
    updateSubmitState();
  }

  @Override
  public void onClick(View viewDialog)
  {
    // The soft keyboard is hidden before either button acts.
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	  imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    int id = viewDialog.getId();
    if (id == R.id.buttonPositive)
    {
        // Every field is trimmed, so a password with leading or trailing spaces is sent without
        // them.
        String user = userText.getText().toString().trim();
        String pwd = passwordText.getText().toString().trim();
        String domain = domainText.getText().toString().trim();

        // With no handler bound, the positive click does nothing and the dialog stays open.
        if (handler != null)
        {
          Message m = handler.obtainMessage(103);
          Bundle b = new Bundle();
          b.putString("User", user);
          b.putString("Password", pwd);
          b.putString("Domain", domain);
          // A layout without a save switch counts as unchecked.
          b.putBoolean("SaveCredential", saveSwitch != null && saveSwitch.isChecked());
          m.setData(b);
          m.sendToTarget();
          dismiss();
        }
    }
    else if (id == R.id.buttonNegative)
    {
        // cancel() fires CancelListener, so the negative button and the back key both post message
        // 105.
        cancel();
    }
  }

  public CredentialDialog(Context context)
  {
    super(context);
    // The cast requires an Activity context; any other Context throws ClassCastException.
    setOwnerActivity((Activity) context);
    setCanceledOnTouchOutside(false);
  }

  /**
   * Fills the fields from the ServerListItem serialized under the class's simple name, or clears
   * them when there is none. A null bundle acts as no item, with hint type -1.
   */
  public void bind(Bundle serverBundle, CallbackHandler aHandler)
  {
    handler = aHandler;
    int type = -1;
    ServerListItem item = null;
    if(serverBundle!=null) {
      // A missing hintType key reads as 0, which, like -1, hides the warning.
      type = serverBundle.getInt("hintType");
      item = (ServerListItem) serverBundle.getSerializable(ServerListItem.class.getSimpleName());
    }
    if (item != null)
    {
      userText.setText(item.getOsAccount());
      passwordText.setText(item.getOsPassword());
      domainText.setText(item.getOsDomain());
      if(saveSwitch != null) {
        saveSwitch.setChecked(item.isV3Enabled());
        domainSwitch.setChecked(TextUtils.isEmpty(item.getOsDomain())?false:true);
      }
      // Focus goes to the first blank field, user and then password; when both are filled, focus
      // is left where it was.
      if (userText.getText().toString().trim().isEmpty())
      {
        userText.requestFocus(); // focus on user_text
      }
      else
      {
        if (passwordText.getText().toString().trim().isEmpty())
        {
          passwordText.requestFocus(); // focus on password
        }
      }
      // Any exception while reading the server name is printed and ignored, so the hint handling
      // below still runs.
      try
      {
        panelName.setText(item.getBestServer().getName());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      userText.requestFocus(); 
      userText.setText("");
      passwordText.setText("");
      domainText.setText("");
      if(saveSwitch != null) {
        saveSwitch.setChecked(false);
        domainSwitch.setChecked(false);
      }
    }
    
    // Hint type 13 shows the warning and forces the password to be typed again, overriding any
    // saved password and the focus chosen above.
    if (type == 13) {
    	warningMessage.setVisibility(View.VISIBLE);
    	passwordText.setText("");
    	passwordText.requestFocus();
    } else {
    	warningMessage.setVisibility(View.GONE);
    }
  }

  /**
   * Enables submit only when the trimmed user name is non-empty, so "  " keeps it disabled. Any
   * exception leaves the button unchanged.
   */
  final void updateSubmitState() {
      try {
          boolean done = !TextUtils.isEmpty(userText.getText().toString().trim());
          positiveButton.setEnabled(done);
      } catch (Exception ignored) {}
  }
}
