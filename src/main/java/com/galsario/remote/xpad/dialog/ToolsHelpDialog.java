/*
 * Full-screen, transparent help overlay that shows a toolbar mock-up with highlighted parts. Both
 * OK and cancel close it, and both post message 109 to the Handler from the constructor when
 * finishHintShown is set. loadArguments sets that flag from a Bundle, so it has to run before the
 * user dismisses the overlay for the message to depend on it.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galsario.remote.session.ScrollPanel;
import com.galsario.remote.utils.AppConfig;

import jp.co.soliton.securedesktop.client.R;

public class ToolsHelpDialog extends Dialog {
    Handler handler;
    boolean finishHintShown = false;
    private SharedPreferences prefs = null;

    public ToolsHelpDialog(Context context, Handler handler) {
        super(context, R.style.TransparentLightDialog);

        this.handler = handler;

        prefs = AppConfig.getPreferences(context);
    }

    private DialogInterface.OnCancelListener cancelListener = new ToolsHelpCancelListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature is requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.gamepad_editor_help_view2);

        // The window is stretched to the whole screen so the overlay lines up with the screen it
        // explains.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViewById(R.id.gamepad_help_item_ok).setOnClickListener(new ToolsHelpOkListener(this));

        View profile_layout = findViewById(R.id.xpad_toolbar_profilename_layout);
        // The profile name area and the toolbar get highlight backgrounds so that they stand out
        // in the overlay.
        profile_layout.setBackgroundResource(R.drawable.xpad_toolbar_profilename_bg_highlight);

        View toolbar = findViewById(R.id.xpad_toolbar);
        toolbar.setBackgroundResource(R.drawable.xpad_oobe_toolbar_bg);

        ScrollPanel scrollLayout = (ScrollPanel) findViewById(R.id.xpad_toolbar_scrollpanel);
        // Scrolling is turned off so the toolbar stays fixed while it is shown as an example.
        scrollLayout.setForceNoScroll(true);

        TextView profileName = (TextView) findViewById(R.id.profile_name);
        // The profile name shown is fixed sample text, not read from any profile.
        profileName.setText("Browsing Tools(Win)");

        setOnCancelListener(cancelListener);
    }

    public void loadArguments(Bundle bundle) {
        // A Bundle without this key reads as false, so no message is sent on close.
        finishHintShown = bundle.getBoolean("HELP_HINT_FINISH");
    }
}
