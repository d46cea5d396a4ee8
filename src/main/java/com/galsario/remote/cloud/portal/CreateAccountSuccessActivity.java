/*
 * Confirmation screen shown after an account is created, with a next button that finishes with
 * RESULT_OK. onCreate sets up the title area, then bindViews inflates the success panel into the
 * shared account frame and showContent sets the title and wires the button. onConfigurationChanged
 * swaps the background for the new orientation and repeats both steps.
 */
package com.galsario.remote.cloud.portal;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.utils.DisplayUtils;

public class CreateAccountSuccessActivity extends Activity implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private LinearLayout contentPanel;
    private TextView titleText;
    private Button nextButton;

    /**
     * Clears the content panel before inflating, because onConfigurationChanged calls this method
     * again and would otherwise stack a second copy. The next button is looked up afterwards, so
     * the field points at the newly inflated button.
     */
    private void bindViews() {

        titleText = (TextView) findViewById(R.id.pannel_title);
        contentPanel = (LinearLayout) findViewById(R.id.pannel_content);
        contentPanel.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.account_content_create_success, null);
        contentPanel.addView(content, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        nextButton = (Button) findViewById(R.id.next_btn);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // need to shift big picture
        if (DisplayUtils.isTabletPortrait(getApplicationContext())) {
            // now tablet in portrait mode
            LinearLayout img = (LinearLayout) findViewById(R.id.oobe_content_pic);
            // On a tablet in portrait, the picture gets left and right margins equal to the panel
            // shadow width, rounded from the dimension to whole pixels.
            MarginLayoutParams mp = (MarginLayoutParams) img.getLayoutParams();

            int w = Math.round(getResources().getDimension(R.dimen.oobe_panel_shadow_default_width));
            mp.setMargins(w, 0, w, 0);
        }

    }

    /**
     * Must run after bindViews, because it uses the title and button found there.
     */
    private void showContent() {
        titleText.setText(R.string.oobe_create_diag_success_text);
        nextButton.setOnClickListener(this);

    }

    /**
     * Handles only the next button, which reports RESULT_OK to the caller and closes the screen.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.next_btn:
                setResult(RESULT_OK);
                finish();

                break;
        }

    }

    /**
     * Rebinding after the background swap replaces the panel contents, so showContent must run
     * again to attach the click listener to the new button.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // redraw contents
        LinearLayout contentPanel = (LinearLayout) findViewById(R.id.frame_content_panel);

        // different background for different orientation (LOL....)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentPanel.setBackgroundResource(R.drawable.oobe_pannel_bg);
        } else {
            contentPanel.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
        }

        // bind views again
        bindViews();
        // update it to show
        showContent();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.trace("CreateAccount:onActivityCreated+");

        super.onCreate(savedInstanceState);

        // Honeycomb and later use a logo-only action bar. Older versions request a custom title,
        // which has to happen before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ActionBar actionbar;
            this.setContentView(R.layout.account_frame);

            actionbar = getActionBar();
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayUseLogoEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(false);

            DisplayUtils.setupActionBar(CreateAccountSuccessActivity.this, actionbar);
            DisplayUtils.styleActionBar(CreateAccountSuccessActivity.this, actionbar);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                actionbar.setHomeButtonEnabled(false);
            }
        } else {

            // use the custom title bar
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            this.setContentView(R.layout.account_frame);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_login);
        }

        // bind views
        bindViews();

        // setup content
        showContent();

        logger.trace("CreateAccount:onActivityCreated-");
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


}
