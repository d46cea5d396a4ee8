/*
 * Checks that ExitActivity.startExitActivity starts ExitActivity in a new, cleared task, and that
 * this activity is already finishing once onCreate has run.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The exit helper: a task of its own that ends at once. */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    @Test
    public void exitReplacesTaskAndEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExitActivity.startExitActivity(activity);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        int taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags lets other flags ride along, while both NEW_TASK and
        // CLEAR_TASK must be set.
        assertEquals(taskFlags, intent.getFlags() & taskFlags);
        // Only create() is run, since the exit activity must already be finishing by the end of
        // onCreate.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, intent).create().get();
        assertTrue(exit.isFinishing());
    }
}
