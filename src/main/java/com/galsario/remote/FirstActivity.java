/*
 * Splash screen that decides how the app starts. onCreate reads optional proxy and server settings
 * from a MAIN launch intent. It then loads the splash animation, or shows a warning dialog when
 * neither the native layer nor the feature flag is ready. On the ready path, onStart applies
 * display metrics, migrates preferences if configured and posts this activity as a delayed
 * runnable, which onStop cancels. run() starts the animation, and startMainAndFinish uses
 * shouldLaunchMain to decide whether to relaunch the login flow before finishing.
 */
package com.galsario.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.crypto.EncryptedPreferences;
import com.galsario.remote.soliton.SsgProxyInfo;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;

import java.util.Map;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FirstActivity - the splash screen of this application.
 *
 */
public class FirstActivity extends Activity implements Runnable {

    static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Set to 1600 ms in the constructor. onStart reposts the delay on every start, and onStop
     * removes a pending post.
     */
    private final int splashDelayMs;

    /**
     * Built from the launch intent and null until a MAIN intent parses. It keeps its previous
     * value when a later intent is not MAIN or fails to parse.
     */
    private SsgProxyInfo ssgProxyInfo;

    private Animation animation;
    private final Handler handler;
    private Animation.AnimationListener animationListener;
    Dialog dialog;

    public FirstActivity() {
        splashDelayMs = 1600;
        handler = new Handler();
        animationListener = new SplashAnimationListener(this);
    }

    /**
     * Only ACTION_MAIN intents are parsed, and missing ports fall back to 45443 and 443. SSG
     * fields are set and enabled only for a non-empty SSG_HOST, and the SDC address only for a
     * non-empty SDC_HOST; for example, SDC_HOST "h" with no port gives "h:443". One id and
     * password feed both parts.
     */
    private void processLaunchIntent() {
        logger.trace("");

        Intent intent = getIntent();
        if (null == intent) {
            return;
        }

        String action = intent.getAction();

        if (Intent.ACTION_MAIN.equals(action)) {
            try {
                String host = intent.getStringExtra("SSG_HOST");
                int port = intent.getIntExtra("SSG_PORT", 45443);
                String id = intent.getStringExtra("SSG_ID");
                String password = intent.getStringExtra("SSG_PWD");
                String scHost = intent.getStringExtra("SDC_HOST");
                int scPort = intent.getIntExtra("SDC_PORT", 443);
                logger.trace("SSG:<{}:{}@{}:{}> SDC:<{}:{}>", id, "******", host, port, scHost, scPort);

                final SsgProxyInfo.ProxyInfoBuilder builder = new SsgProxyInfo.ProxyInfoBuilder();
                if (!TextUtils.isEmpty(host)) {
                    builder.setEnabled(true);
                    builder.setHost(host);
                    builder.setPort(port);
                    builder.setId(id);
                    builder.setSsgPassword(password);
                }
                if (!TextUtils.isEmpty(scHost)) {
                    builder.setScAddr(String.format("%s:%d", scHost, scPort));
                    builder.setScUser(id);
                    builder.setScPassword(password);
                }
                ssgProxyInfo = builder.build();

            } catch (Exception e) {
                logger.error("processLaunchByURL parse intent failed:\n", e);
            }
        }
    }

    /**
     * Copies every default preference into the encrypted store, committing once per key, and
     * stores each value as its toString() text, so an int 5 becomes "5". It then clears the old
     * store, so later calls return early on the empty check.
     */
    private void migratePreferences() {
        logger.trace("");
        SharedPreferences oldPrefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Map<String, ?> oldPreferenceKV = oldPrefs.getAll();
        if (oldPreferenceKV.isEmpty()) {
            return;
        }
        EncryptedPreferences newPrefs = EncryptedPreferences.getInstance(getApplicationContext());
        for (String key : oldPreferenceKV.keySet()) {
            EncryptedPreferences.EncryptedEditor encEditor = newPrefs.edit();
            encEditor.putString(key, oldPreferenceKV.get(key).toString());
            encEditor.commit();
        }
        oldPrefs.edit().clear().commit();
    }

    /**
     * Hides the splash image, then starts the login intent in a new cleared task only when
     * shouldLaunchMain returns true. The activity finishes in both cases, and a failure to hide
     * the image is printed without stopping the launch.
     */
    final void startMainAndFinish() {
        logger.trace("");
        try {
            View imageView = findViewById(R.id.imageView);
            imageView.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final Intent intent = AppConfig.getLoginIntent(this);
        
        if (shouldLaunchMain()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logger.trace("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("");

        processLaunchIntent();

        // This readiness test must match the one in onStart. On the dialog path the animation is
        // never loaded, and onStart must skip posting run().
        RemoteApp app = (RemoteApp) getApplication();
        boolean isFeatureEnabled = app.isNativeReady() ||
                AppConfig.isFeatureEnabled();
        if (isFeatureEnabled) {
            setContentView(R.layout.splash_screen);
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
            animation.setAnimationListener(animationListener);
        }
        else {
            String message =
                    String.format(
                            getString(R.string.cracked_warn_desc),
                            AppConfig.getStoreName());

            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.cracked_warn_header)
                    .setMessage(message)
                    .setPositiveButton(R.string.cracked_warn_ok, new CrackedWarnOkListener(this))
                    .setNegativeButton(R.string.cracked_warn_cancel, new ExitDialogClickListener(this))
                    .create();

            dialog.show();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.trace("intent:{}", intent);
        // Needed because processLaunchIntent reads getIntent(), which would otherwise still return
        // the original intent.
        setIntent(intent);
        processLaunchIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.trace("");

        RemoteApp app = (RemoteApp) getApplication();
        boolean isFeatureEnabled = app.isNativeReady() ||
                AppConfig.isFeatureEnabled();
        if (!isFeatureEnabled) {
            return;
        }

        Display disp = getWindowManager().getDefaultDisplay();
        DisplayUtils.applyDisplayMetrics(disp, getApplicationContext());        
        
        if (AppConfig.usesCustomPreferences()) {
            migratePreferences();
        }
        handler.postDelayed(this, splashDelayMs);
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.trace("");
        handler.removeCallbacks(this);
    }

    /**
     * The handler calls this after the delay. It starts the splash animation, whose listener was
     * attached in onCreate.
     */
    @Override
    public void run() {
        try {
            View imageView = findViewById(R.id.imageView);
            imageView.startAnimation(animation);
        } catch (Exception ex) {
            logger.warn("FirstActivity run animation exception:\n", ex);

            // in case animation fails..
            startMainAndFinish();
        }
    }

    /**
     * Returns false only when the intent's proxy settings equal the stored instance and the login
     * state is ST_LOGIN or ST_DOING_LOGIN, which keeps an existing or in-progress login. Otherwise
     * it stores the new settings and logs out. It always stops the app session, so calling it has
     * side effects even when it returns false.
     */
    private boolean shouldLaunchMain() {
        boolean ret = true;

        LoginManager lm = LoginManager.getInstance(getApplicationContext() );
        LoginState state = lm.getState();
        logger.trace("login state:{}", state.getStatus());

        logger.trace("SSGProxyInfoBean.getInstance:{}", SsgProxyInfo.getInstance());
        logger.trace("mSSGProxyBean:{}", ssgProxyInfo);
        if (SsgProxyInfo.getInstance().equals(ssgProxyInfo)) {
            logger.trace("same SSG Proxy Info");
            switch (state.getStatus()) {
            case ST_LOGIN:
            case ST_DOING_LOGIN:
                ret = false;
                break;
            default:
                logger.trace("need to re-login");
                break;
            }
        } else {
            logger.trace("different SSG Proxy Info");
        }
        
        if (ret) {
            SsgProxyInfo.setInstance(ssgProxyInfo);
            lm.logout();
        }
        RemoteApp app = ((RemoteApp) getApplicationContext());
        app.getSession().stop();
        logger.trace("ret:{}", ret);
        
        return ret;
    }
}
