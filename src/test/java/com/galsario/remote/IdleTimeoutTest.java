/*
 * Checks the app-wide idle detector held by RemoteApp's session. After sign-in, the list is opened
 * and then sent to the background through user-leaving, pause and stop. The detector moves to IDLE
 * and, once the main looper's clock has advanced a further 300 seconds, to TIMEOUT. Bringing the
 * list back then starts the login screen in a new, cleared task with DONOT_SIGNIN set, and
 * LoginManager ends in ST_LOGOUT.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.input.IdleDetector;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.cloud.CloudServer;

/** The app-wide idle detector: five idle minutes away from the list lead back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class IdleTimeoutTest {

    @Before
    public void setUp() throws Exception {
        AppReset.fresh();
    }

    /**
     * Builds a polling condition that compares the detector state held by the application's
     * session; the parameters are final so the anonymous class can read them.
     */
    private static Callable<Boolean> state(final RemoteApp app, final IdleDetector.IdleState state) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getSession().getState() == state;
            }
        };
    }

    @Test
    public void idleTimeoutAwayFromListReturnsToLoginSignedOut() throws Exception {
        final RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // Marking first run as done makes the login screen go straight to MainActivity instead of
        // onboarding.
        new AppPreferences(app).setFirstRun(false);
        final STELoginActivity login = StandInLogin.signIn(CloudServer.shared().httpsUrl(),
                "tester@example.com", "Passw0rd").get();
        StandInLogin.until(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        Intent list = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, list).setup();
        MainActivity main = controller.get();
        // Lets the list's start-up work settle before draining what it started.
        StandInLogin.idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the list itself started
        }

        // Sends the list to the background the way leaving the app does, user-leaving hint first;
        // this is where the idle count is expected to begin.
        controller.userLeaving().pause().stop();
        // the detector's thread goes idle after 10 ms, and times out 300 s later
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        StandInLogin.until(5000, state(app, IdleDetector.IdleState.IDLE));
        // Advancing the main looper's clock by the full 300 seconds triggers the time-out. The
        // detector's own thread then sets TIMEOUT, which is why the state is polled rather than
        // read once.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        StandInLogin.until(5000, state(app, IdleDetector.IdleState.TIMEOUT));
        // The time-out only takes effect once the list returns to the front.
        controller.start().resume();
        StandInLogin.idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(STELoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("DONOT_SIGNIN", false));
        int taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(taskFlags, next.getFlags() & taskFlags);
        // Sign-out completes asynchronously, so the login state is polled for up to five seconds.
        StandInLogin.until(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginManager.getInstance(app).getState().isStatus(LoginState.LoginStatus.ST_LOGOUT);
            }
        });
    }
}
