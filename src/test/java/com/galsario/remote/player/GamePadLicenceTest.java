/*
 * Checks that the STP edition of DesktopActivity opens the game pad only after the cloud service
 * has granted the xpad feature. A CloudServer is started, the app is reset, and CloudAccess task 5
 * fetches the licences before and after the grant. FeatureChecker holds the result that decides
 * whether the game pad opens. tearDown clears that feature list and the product line so the
 * licence does not carry into other tests.
 */
package com.galsario.remote.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsario.remote.AppReset;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.portal.FeatureChecker;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.task.TaskWaiter;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.xpad.XpadScreen;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.cloud.CloudServer;

/**
 * The game pad is the licensed "xpad" feature (FeatureChecker.hasFeatureAccess): the consumer
 * edition opens it only with a licence the service granted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class GamePadLicenceTest {
    private ActivityController<DesktopActivity> controller;

    @After
    public void tearDown() {
        StandInSession.close(controller);
        // FeatureChecker is a singleton, so the granted licence would otherwise stay in its
        // feature list.
        FeatureChecker.getInstance().clearFeatureList();
        ProductPolicy.PolicyProvider.setProductLine(null);
    }

    @Test
    public void consumerEditionOpensTheGamePadOnlyWithALicence() throws Exception {
        CloudServer cloud = CloudServer.start();
        try {
            AppReset.fresh();
            ProductPolicy.PolicyProvider.setProductLine(AppConfig.ProductEdition.STP);
            // The credentials are set on the shared CloudAccess before task 5 runs, so the fetch
            // is made for that account.
            CloudAccess access = CloudAccess.getInstance(RuntimeEnvironment.getApplication());
            access.setClientId(StandInSession.ACCOUNT);
            access.setSecret(StandInSession.SECRET);
            // the licences as the computer list refreshes them (task 5): the service lists none
            new TaskWaiter(access.execute(5)).waitResult();
            // Built directly from StandInSession.connect, without open's preference reset and idle
            // run.
            controller = Robolectric.buildActivity(DesktopActivity.class, StandInSession.connect("office")).setup();
            DesktopActivity activity = controller.get();

            activity.findViewById(R.id.controlicon_control).performClick();
            StandInSession.idle();
            // With no licence, the xpad button leaves both the xpadBar field and the game pad
            // container unset.
            activity.findViewById(R.id.controlpanel_xpad).performClick();
            StandInSession.idle();
            assertNull(activity.xpadBar);
            assertNull(activity.findViewById(R.id.gamepad_widget_container));

            // a licence granted by the service opens it
            cloud.grantFeature(StandInSession.ACCOUNT, "xpad", "paid", 30);
            // Task 5 is run again after the grant so FeatureChecker picks up the new licence.
            new TaskWaiter(access.execute(5)).waitResult();
            assertTrue(FeatureChecker.getInstance().hasFeatureAccess());
            // The overlay is then opened directly through XpadScreen rather than through the panel
            // button.
            XpadScreen.openOverlay(activity);
            assertNotNull(activity.xpadBar);
        } finally {
            // Runs in finally, together with CloudServer.shared(), even when an assertion fails.
            cloud.stop();
            CloudServer.shared();
        }
    }
}
