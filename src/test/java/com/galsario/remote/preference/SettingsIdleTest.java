/*
 * Robolectric test that the tablet settings hub, PreferenceMore and the phone settings hub each
 * hold the app's IdleDetector as ACTIVE while in front, let it go IDLE once the user leaves, and
 * finish on TIMEOUT. The single test runs the three hubs in sequence with a fresh detector start
 * for each, and stops the detector after each hub.
 */
package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.pad.PreferenceMore;
import com.galsario.remote.session.input.IdleDetector;
import com.galsario.remote.session.input.IdleDetector.IdleState;
import com.galsario.remote.utils.AppConfig.ProductEdition;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * On STE each settings hub pauses the app's idle timer while in front and restarts it when the
 * user leaves; the timer's timeout closes the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsIdleTest {

    @After
    public void tearDown() {
        // The product line is static and fresh sets it, so it is cleared for later tests.
        ProductPolicy.PolicyProvider.setProductLine(null);
    }

    @Test
    public void everyHubPausesTheIdleTimerAndClosesOnTimeout() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        IdleDetector idle = ((RemoteApp) RuntimeEnvironment.getApplication()).getSession();
        // The fully qualified name separates the tablet hub from this package's
        // PreferenceSettings, which has the same simple name.
        Class<?>[] hubs = {com.galsario.remote.preference.pad.PreferenceSettings.class, PreferenceMore.class,
                PreferenceSettings.class};
        for (Class<?> hub : hubs) {
            // Restarted for every hub so each one begins from a running timer rather than from the
            // previous hub's TIMEOUT.
            idle.start(10, 300000);
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity((Class<? extends Activity>) hub).setup();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Advancing the main looper covers only main-thread work; the real sleep gives any
            // other work time to run before the state is read.
            Thread.sleep(50);
            // One second has passed on the main looper, yet the shown hub keeps the detector
            // ACTIVE.
            assertEquals(hub.getName(), IdleState.ACTIVE, idle.getState());

            // userLeaving triggers the hub's user-leave hint, which lets the detector go IDLE
            // without finishing the screen.
            screen.userLeaving();
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            SettingsScreens.until(() -> idle.getState() == IdleState.IDLE);
            assertFalse(screen.get().isFinishing());
            // Advancing the main looper by 300 seconds drives the detector to TIMEOUT, and the
            // timeout then finishes the hub.
            ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
            SettingsScreens.until(() -> idle.getState() == IdleState.TIMEOUT);
            SettingsScreens.until(() -> screen.get().isFinishing());
            // The activity is destroyed and the detector stopped so that the next hub starts from
            // a clean state.
            screen.pause().stop().destroy();
            idle.stop();
        }
    }
}
