/*
 * One-page first-run screen. onCreate picks the window chrome by API level: an action bar on API
 * 11 and later, a custom title bar before that. setupPanels then fills the shared panel container
 * with the streamer hint, widens the picture margins on tablets and shows the content. The next
 * button clears the first-run flag and returns RESULT_OK, and a configuration change rebuilds the
 * whole layout and repeats setupPanels.
 */
package com.galsario.remote;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.DisplayUtils;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstOOBEActivity extends Activity implements View.OnClickListener{
  private static final Logger logger = LoggerFactory.getLogger("ST-Main");
  
  private TextView titleView;
  private LinearLayout contentView;
  
  /**
   * Must run after a content view is set, because every view here is looked up by id in the
   * current layout. removeAllViews keeps the container to a single hint panel when this runs
   * again.
   */
  private void setupPanels()
  {
    titleView = (TextView) findViewById(R.id.pannel_title);
    contentView = (LinearLayout) findViewById(R.id.pannel_content);

    // show streamer setting
    LinearLayout pannelStreamerHint = (LinearLayout) getLayoutInflater().inflate(R.layout.account_content_streamer_hint, null);
    contentView.removeAllViews();
    contentView.addView(pannelStreamerHint, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    titleView.setText(R.string.login_hint_title);
    
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    boolean supportFullscreen = DisplayUtils.isTablet(getApplicationContext());
    if ( supportFullscreen ) {
      // adjust image size
      LinearLayout pictureLayout = (LinearLayout)findViewById(R.id.oobe_content_pic);
      ViewGroup.MarginLayoutParams pictureLayoutParam = (ViewGroup.MarginLayoutParams)pictureLayout.getLayoutParams();
      // The margin is the density times the dimension value, rounded. For example, density 2.0 and
      // a dimension of 8.0 give 16 on the left and right.
      int margin = Math.round(metrics.density * getResources().getDimension(R.dimen.oobe_panel_shadow_default_width) );
      pictureLayoutParam.setMargins(margin, 0, margin, 0);
    }
    showContent();
  }
  
  /**
   * Also wires the next button to this activity, so onClick only has to check the view id.
   */
  private void showContent()
  {
    LinearLayout logoPanel = (LinearLayout)findViewById(R.id.frame_content_panel);
    ScrollView scrollView = (ScrollView)findViewById(R.id.content_scrollview);
    logoPanel.setVisibility(View.VISIBLE);
    scrollView.setVisibility(View.VISIBLE);
    Button nextButton = (Button)findViewById(R.id.next_btn);
    nextButton.setOnClickListener(this);
  }

  @Override
  public void onBackPressed() {
    logger.trace("FirstOOBEActivity::onBackPressed+");
    super.onBackPressed();
    setResult(RESULT_CANCELED);
    logger.trace("FirstOOBEActivity::onBackPressed-");
  }

  @Override
  public void onClick(View v) {
    logger.trace("FirstOOBEActivity::onClick+");
    // Clicks from any other view fall through with no effect.
    if(v.getId() == R.id.next_btn) {
        // write SharedPreferences as app's first RUN
        new AppPreferences(getApplicationContext()).setFirstRun(false);
        setResult(RESULT_OK);
        finish();
    }
    logger.trace("FirstOOBEActivity::onClick-");
  }          

  /**
   * Re-inflating replaces every view, including the button that held the click listener, so
   * setupPanels must run again to look views up and rewire them.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setContentView(getLayoutInflater().inflate(R.layout.account_frame, null));      
    setupPanels();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logger.trace("FirstOOBEActivity::onCreate+");
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      setContentView(R.layout.account_frame);
      ActionBar bar = getActionBar();
      bar.setDisplayShowTitleEnabled(false);
      bar.setDisplayUseLogoEnabled(true);
      bar.setDisplayHomeAsUpEnabled(false);
      DisplayUtils.setupActionBar(this, bar);
      DisplayUtils.styleActionBar(this, bar);
      if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      {
        bar.setHomeButtonEnabled(false);
      }
    }
    else
    {
      // The custom title feature has to be requested before setContentView, and its title layout
      // can only be set after it.
      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      setContentView(R.layout.account_frame);      
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_login);
    }
    setupPanels();
    logger.trace("FirstOOBEActivity::onCreate-");
  }
  
  @Override
  public void onStart() {
    super.onStart();
    logger.debug("FirstOOBEActivity::onStart+");
    logger.debug("FirstOOBEActivity::onStart-");
  }      

  @Override
  public void onStop() {
    super.onStop();
    logger.debug("FirstOOBEActivity::onStop+");
    logger.debug("FirstOOBEActivity::onStop-");
  }      
}
