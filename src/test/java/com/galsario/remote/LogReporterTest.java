/*
 * Checks LogReporter.sendLog. It starts a chooser wrapping an ACTION_SEND mail of type
 * message/rfc822, addressed to the support address of the current product policy. The mail body
 * contains the stored cloud email and ends with the user's text, and the attached stream is a
 * content URI for the app's log file.
 */
package com.galsario.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 'Contact' / 'send log': a mail to the edition's support address with the log file attached. */
@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {

    @Before
    public void setUp() throws Exception {
        AppReset.fresh();
    }

    @Test
    public void sendLogOpensMailWithInfoAndLogFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored cloud email is expected to appear in the mail body.
        new AppPreferences(activity).setCloudEmail("tester@example.com");

        LogReporter.sendLog(activity, "what happened");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {ProductPolicy.PolicyProvider.getPolicy().getSupportEmail()},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("tester@example.com"));
        assertTrue(body, body.endsWith("what happened"));

        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI, not a file path. The query below resolves it through
        // the app's provider and compares the reported name and size with the real log file.
        assertEquals("content", log.getScheme());
        File file = ((RemoteApp) activity.getApplication()).getLogFile();
        try (Cursor c = activity.getContentResolver().query(log, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // A non-empty file shows that something was logged before the mail was built.
        assertTrue(file.length() > 0);
    }
}
