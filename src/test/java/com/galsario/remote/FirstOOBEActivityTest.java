/*
 * Follows the first sign-in through onboarding. The login screen, signed in against the shared
 * test cloud server, starts FirstOOBEActivity for a result. The Next button finishes onboarding
 * with RESULT_OK and clears the first-run flag, and passing that result back to the login screen
 * makes it start MainActivity.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.preference.AppPreferences;

import java.util.concurrent.Callable;

import jp.co.soliton.securedesktop.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudServer;

/** First-run onboarding, reached by the first sign-in against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstOOBEActivityTest {

    @Before
    public void setUp() throws Exception {
        AppReset.fresh();
    }

    @Test
    public void firstSignInShowsOnboardingAndNextStoresThatItRan() throws Exception {
        final STELoginActivity login = StandInLogin.signIn(CloudServer.shared().httpsUrl(),
                "tester@example.com", "Passw0rd").get();
        // Polls for up to 30 seconds; peek leaves the entry in place for the get call below to
        // take.
        StandInLogin.until(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivityForResult() != null;
            }
        });
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FirstOOBEActivity.class.getName(), request.getComponent().getClassName());

        FirstOOBEActivity oobe = Robolectric.buildActivity(FirstOOBEActivity.class, request).setup().get();
        // Onboarding shows exactly one page in its content panel.
        assertEquals(1, ((ViewGroup) oobe.findViewById(R.id.pannel_content)).getChildCount());
        oobe.findViewById(R.id.next_btn).performClick();

        assertTrue(oobe.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(oobe).getResultCode());
        assertFalse(new AppPreferences(RuntimeEnvironment.getApplication()).getFirstRun());

        // back on the login screen, the list comes next
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
