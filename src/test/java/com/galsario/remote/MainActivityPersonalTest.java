/*
 * Runs MainActivity under the personal edition, set before each test and cleared afterwards, with
 * credentials placed in CloudAccess and LoginManager readied but no session, so the list has to
 * sign in by itself. Sign-in success and retries are judged from the verify requests in the shared
 * server's log and from LoginManager's state. The menu tests read the intents the activity or the
 * application started, and the rating test sets the session count beforehand so the prompt
 * appears.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.dialog.SocialAlertDialog;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.pad.PreferenceSettings;
import com.galsario.remote.utils.AppConfig;

import java.time.Duration;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudServer;

/**
 * The computer list of the personal edition, which signs in to the cloud by itself and offers
 * contact, share and the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPersonalTest {

    private static CloudServer cloud;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The edition is set before any screen opens; tearDown sets it back to null so later tests in
     * the same process are not left on the personal edition.
     */
    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.shared();
        ListScreen.fresh();
        ProductPolicy.PolicyProvider.setProductLine(AppConfig.ProductEdition.STP);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ProductPolicy.PolicyProvider.setProductLine(null);
    }

    /** The list as the login screen leaves it: account entered, not signed in yet. */
    private void open(String password) {
        // Credentials are stored and initLogin runs before the activity is built, in that order;
        // IS_AUTO_SIGNIN is false, and setup() takes the activity through create, start and
        // resume.
        CloudAccess access = CloudAccess.getInstance(app);
        access.setClientId("tester@example.com");
        access.setSecret(password);
        LoginManager.getInstance(app).initLogin();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("IS_AUTO_SIGNIN", false)).setup();
        main = controller.get();
    }

    /**
     * Matches whole log lines, the verify POST followed by its status code, such as "POST
     * /api/fulong/v2/verify 401".
     */
    private int verifies(String status) {
        int n = 0;
        for (String r : cloud.requests()) {
            if (r.equals("POST /api/fulong/v2/verify " + status)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void listSignsInToTheCloudByItself() throws Exception {
        // Exactly one more 200 verify after open shows the list made the sign-in call itself.
        int before = verifies("200");
        open("Passw0rd");
        ListScreen.until(() -> LoginManager.getInstance(app).getState().isStatus(LoginState.LoginStatus.ST_LOGIN));
        assertEquals(before + 1, verifies("200"));
        ListScreen.until(() -> ListScreen.shown(main).contains("Office PC") || ListScreen.shown(main).contains("Office PC (offline)"));
    }

    @Test
    public void refusedSignInIsTriedAgainLater() throws Exception {
        int before = verifies("401");
        open("not-the-password");
        // After the first refused verify the state is ST_LOGOUT; advancing the main looper by
        // three minutes must bring a second 401 verify.
        ListScreen.until(() -> verifies("401") == before + 1
                && LoginManager.getInstance(app).getState().isStatus(LoginState.LoginStatus.ST_LOGOUT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        ListScreen.until(() -> verifies("401") == before + 2);
    }

    @Test
    public void contactMailsTheLogAndShareSendsTheStoreLink() throws Exception {
        open("Passw0rd");
        ListScreen.pick(main, R.id.menu_contact);
        // The mail intent is wrapped in a chooser and read from its EXTRA_INTENT; the log goes as
        // a Uri whose authority is the package name plus ".provider".
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support-personal@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(log);
        assertEquals(app.getPackageName() + ".provider", log.getAuthority());

        ListScreen.pick(main, R.id.menu_share_this);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
                share.getStringExtra(Intent.EXTRA_TEXT).contains(AppConfig.getDetailsUrl(app)));
    }

    @Test
    public void notificationMenuOpensTheSettingsWhileNotSignedIn() throws Exception {
        open("not-the-password");
        // The item is visible even after a refused password, and it opens settings for a result
        // with showNotification set true.
        assertTrue(ListScreen.menu(main).findItem(R.id.menu_notification).isVisible());
        ListScreen.pick(main, R.id.menu_notification);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PreferenceSettings.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("showNotification", false));
    }

    @Test
    public void ratingPromptAfterFiveSessionsOpensTheStore() throws Exception {
        // Five sessions are recorded before open, and the test expects the rating dialog once the
        // list is up.
        new AppPreferences(app).setTimes(5);
        open("Passw0rd");
        ListScreen.until(() -> ShadowDialog.getLatestDialog() instanceof SocialAlertDialog);
        SocialAlertDialog rating = (SocialAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());

        // Yes opens the store's market Uri and turns off further rating requests.
        rating.findViewById(R.id.yes_btn).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppConfig.getMarketUri(app), store.getData());
        assertTrue(!new AppPreferences(app).getAskRating());
    }
}
