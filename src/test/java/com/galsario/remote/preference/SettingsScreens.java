package com.galsario.remote.preference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import com.galsario.remote.AppReset;
import com.galsario.remote.MainActivity;
import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.cloud.portal.FeatureChecker;
import com.galsario.remote.cloud.portal.OOBELoginActivity;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.AppConfig;

import java.util.concurrent.Callable;

import jp.co.soliton.securedesktop.client.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.cloud.CloudServer;

/**
 * The settings screens as the app reaches them: signed in to the cloud stand-in as its tester,
 * from the computer list or from the settings hub the list opens.
 */
public final class SettingsScreens {

    public static final String EMAIL = "tester@example.com";
    public static final String PASSWORD = "Passw0rd";

    private SettingsScreens() {
    }

    /** Fresh process-wide state, in the given edition, with the onboarding seen. */
    public static void fresh(AppConfig.ProductEdition edition) throws Exception {
        AppReset.fresh();
        FeatureChecker.getInstance().clearFeatureList();
        ProductPolicy.PolicyProvider.setProductLine(edition);
        new AppPreferences(RuntimeEnvironment.getApplication()).setFirstRun(false);
    }

    /**
     * Signs the tester in on the edition's login screen; returns the intent it starts (the list).
     */
    public static Intent signIn() throws Exception {
        CloudServer cloud = CloudServer.shared();
        final Activity login;
        if (AppConfig.isEnterprise()) {
            login = StandInLogin.signIn(cloud.httpsUrl(), EMAIL, PASSWORD).get();
        } else {
            login = Robolectric.buildActivity(OOBELoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.email_text)).setText(EMAIL);
            ((EditText) login.findViewById(R.id.password_text)).setText(PASSWORD);
            StandInLogin.idle();
            login.findViewById(R.id.sign_in_btn).performClick();
        }
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginManager.getInstance(login).getState().isStatus(LoginState.LoginStatus.ST_LOGIN)
                        && shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return next;
    }

    /** The computer list after sign-in. */
    public static ActivityController<MainActivity> list() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, signIn()).setup();
        StandInLogin.idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return c;
    }

    /** Taps the header at this position; in one pane its fragment replaces the header list. */
    public static void header(PreferenceActivity hub, int position) {
        shadowOf(hub.getListView()).performItemClick(position);
        StandInLogin.idle();
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        StandInLogin.until(30000, condition);
    }

    public static void idle() {
        StandInLogin.idle();
    }

    public static boolean signedIn() {
        return LoginManager.getInstance(RuntimeEnvironment.getApplication()).getState()
                .isStatus(LoginState.LoginStatus.ST_LOGIN);
    }
}
