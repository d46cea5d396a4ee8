/*
 * Tests StringCipher, EncryptedPreferences and HashUtil after AppReset.fresh(). An encrypted
 * string must read back after a second reset, and unrelated input must be refused with
 * IllegalStateException. Every SharedPreferences value type must round-trip while the plain value
 * stays out of the backing file, and the hashes of "abc" must match fixed digests.
 */
package com.galsario.remote.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.AppReset;
import com.galsario.remote.utils.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's stored secrets and its encrypted settings store. */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        AppReset.fresh();
        context = RuntimeEnvironment.getApplication();
    }

    /** A stored secret reads back after the app restarts; foreign text is refused. */
    @Test
    public void storedSecretSurvivesRestart() throws Exception {
        String stored = StringCipher.getInstance(context).encrypt("pässwörd 1");
        // Two encryptions of the same text differ, so stored output cannot be matched by comparing
        // ciphertexts.
        assertNotEquals(stored, StringCipher.getInstance(context).encrypt("pässwörd 1"));

        AppReset.fresh(); // a new process: the cipher is made again from the kept salt
        StringCipher cipher = StringCipher.getInstance(context);
        assertEquals("pässwörd 1", cipher.decrypt(stored));
        // The empty string, text that is not cipher output, and a well-formed base64 value not
        // made by this cipher must each throw; fail(foreign) names any that decrypted.
        for (String foreign : new String[] {"", "plain text", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="}) {
            try {
                cipher.decrypt(foreign);
                fail(foreign);
            } catch (IllegalStateException expected) {
            }
        }
    }

    /** Values are kept encrypted; every type reads back, also from text as the migration stores it. */
    @Test
    public void encryptedPreferencesTypedValues() {
        EncryptedPreferences prefs = EncryptedPreferences.getInstance(context);
        // The listener records each key the single commit changes; eight puts must give eight
        // callbacks.
        final List<String> changed = new ArrayList<String>();
        SharedPreferences.OnSharedPreferenceChangeListener listener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences p, String key) {
                        changed.add(key);
                    }
                };
        prefs.registerOnSharedPreferenceChangeListener(listener);
        // migratedInt and migratedBool are stored as strings, as the migration writes them, and
        // the typed getters below must parse them.
        prefs.edit().putInt("i", -3).putLong("l", 1L << 40).putFloat("f", 1.5f).putBoolean("b", true)
                .putString("s", "secret").putStringSet("set", new HashSet<String>(Arrays.asList("x", "y")))
                .putString("migratedInt", "42").putString("migratedBool", "false").commit();

        assertEquals(-3, prefs.getInt("i", 0));
        assertEquals(1L << 40, prefs.getLong("l", 0));
        assertEquals(1.5f, prefs.getFloat("f", 0), 0);
        assertTrue(prefs.getBoolean("b", false));
        assertEquals("secret", prefs.getString("s", null));
        assertEquals(new HashSet<String>(Arrays.asList("x", "y")), prefs.getStringSet("set", null));
        assertEquals(42, prefs.getInt("migratedInt", 0));
        assertFalse(prefs.getBoolean("migratedBool", true));
        assertEquals(7, prefs.getInt("s", 7)); // not a number: the default
        assertEquals(8, changed.size());

        // The backing encrypted_preferences file is read as plain SharedPreferences; the word
        // secret must appear nowhere in its dump of keys and values.
        String raw = context.getSharedPreferences("encrypted_preferences", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(raw, raw.contains("secret"));

        // After remove, contains reports false and getString falls back to its default.
        prefs.edit().remove("s").commit();
        assertFalse(prefs.contains("s"));
        assertEquals("none", prefs.getString("s", "none"));
    }

    @Test
    public void hashesMatchKnownDigests() throws Exception {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(ByteUtils.hexToBytes("A9993E364706816ABA3E25717850C26C9CD0D89D"), HashUtil.sha1(abc));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.md5Hex(abc));
    }
}
