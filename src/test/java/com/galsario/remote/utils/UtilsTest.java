/*
 * These tests check the shared utility classes against the results their callers depend on. Most
 * tests call static helpers directly. Two depend on state that lasts beyond one call:
 * ByteUtils.useBigEndian is a static flag the test switches and then restores, and
 * BuildTagParser's constructor changes AppConfig's debug-logging setting. Robolectric supplies the
 * display, the configuration qualifiers and the file-system statistics the helpers read.
 */
package com.galsario.remote.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;

import app.zoom.ZoomController;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.crypto.HashUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The shared helpers, through the rules their callers rely on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void displaySettingsFollowTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // applyDisplayMetrics copies the display's size into the metrics that AppConfig keeps.
        DisplayUtils.applyDisplayMetrics(display, activity);
        DisplayMetrics real = new DisplayMetrics();
        display.getMetrics(real);
        assertEquals(real.widthPixels, AppConfig.getDisplayMetrics().widthPixels);
        assertEquals(real.heightPixels, AppConfig.getDisplayMetrics().heightPixels);

        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(DisplayUtils.isTablet(context));
        // xhdpi has a density of 2, so 48 dp becomes 96 px.
        assertEquals(96, DisplayUtils.dpToPx(context, 48));
        // A smallest width of 720 dp counts as a tablet, and port makes it a portrait tablet.
        RuntimeEnvironment.setQualifiers("sw720dp-port");
        assertTrue(DisplayUtils.isTablet(RuntimeEnvironment.getApplication()));
        assertTrue(DisplayUtils.isTabletPortrait(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void typedAddressesAreChecked() {
        assertTrue(EmailUtils.isValidEmail("tester@example.com"));
        assertFalse(EmailUtils.isValidEmail("tester@"));
        assertFalse(EmailUtils.isValidEmail(""));
        assertTrue(EmailUtils.isValidUrl("https://ste.example.test/portal"));
        assertFalse(EmailUtils.isValidUrl("not a url"));
        assertTrue(EmailUtils.isIpAddress("192.0.2.10"));
        assertFalse(EmailUtils.isIpAddress("pc.example.test"));
        // A null address gives false rather than throwing.
        assertFalse(EmailUtils.isIpAddress(null));
    }

    @Test
    public void storageSizes() {
        // The arguments are the block count, free blocks and available blocks. Total is 1000
        // blocks, and available uses 200, the available count, not the 300 free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, StorageStats.getTotalStorage());
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, StorageStats.getAvailableStorage());
    }

    /** The pressed look must win over the default one when both are added. */
    @Test
    public void pressedStateWinsOverDefault() {
        ColorDrawable up = new ColorDrawable(0xff0000ff);
        ColorDrawable down = new ColorDrawable(0xffff0000);
        StateListDrawable list = new StateListDrawable();
        // A StateListDrawable picks the first entry whose states match. The empty default matches
        // every state, so it must be added after the pressed entry.
        DrawableStateHelper.addPressedState(list, down);
        DrawableStateHelper.addDefaultState(list, up);
        list.setState(new int[] {android.R.attr.state_pressed});
        assertSame(down, list.getCurrent());
        list.setState(new int[0]);
        assertSame(up, list.getCurrent());
    }

    /** Panels under the desktop add up to its bottom margin; a panel's new height replaces its old one. */
    @Test
    public void bottomMarginIsSumOfPanels() {
        ZoomController zoom = new ZoomController();
        SparseSumCounter counter = new SparseSumCounter(zoom);
        // SparseSumCounter keeps one value per key and sets the sum as the bottom margin. Key 0
        // holds 120 and key 3 holds 40, then key 0 is replaced by 80, giving 80 + 40 = 120.
        // Setting key 0 to 0 leaves 40.
        counter.putValue(0, 120);
        counter.putValue(3, 40);
        counter.putValue(0, 80);
        assertEquals(120, zoom.getMarginBottom());
        counter.putValue(0, 0);
        assertEquals(40, zoom.getMarginBottom());
    }

    @Test
    public void byteOrderAndHex() {
        try {
            assertEquals(0x04030201L, NetworkUtils.ipToLong("1.2.3.4"));
            assertArrayEquals(new byte[] {1, 2, 3, 4}, ByteUtils.intToBytes(0x04030201));
            // Starting at offset 1 skips the leading 9 and reads the next four bytes as
            // little-endian.
            assertEquals(0x04030201, ByteUtils.bytesToInt(new byte[] {9, 1, 2, 3, 4}, 1));
            assertEquals(0x0201, ByteUtils.bytesToShort(new byte[] {1, 2}, 0));
            // The big-endian reader returns this result whatever value the flag holds.
            assertEquals(0x01020304, ByteUtils.bytesToIntBigEndian(new byte[] {1, 2, 3, 4}, 0));
            // useBigEndian is a static flag shared by every caller. The finally block puts it back
            // so later code sees little-endian again.
            ByteUtils.useBigEndian = true;
            assertArrayEquals(new byte[] {1, 2, 3, 4}, ByteUtils.intToBytes(0x01020304));
            assertArrayEquals(new byte[] {1, 2}, ByteUtils.shortToBytes((short) 0x0102));
            assertEquals(0x01020304, ByteUtils.bytesToInt(new byte[] {1, 2, 3, 4}, 0));
        } finally {
            ByteUtils.useBigEndian = false;
        }
        // Output is uppercase with two digits per byte, and bytes are treated as unsigned, so -1
        // gives FF and -128 gives 80.
        assertEquals("00FF7F80", ByteUtils.bytesToHex(new byte[] {0, -1, 127, -128}));
        assertArrayEquals(new byte[] {0, -1, 127, -128}, ByteUtils.hexToBytes("00FF7F80"));
        // The colons are removed first, so "0a:bc" is read as two bytes.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xbc}, NetworkUtils.hexToBytes("0a:bc".replace(":", "")));
    }

    /** The client id sent to the cloud is the tag of the e-mail/version string. */
    @Test
    public void buildTagOfVersionString() {
        // A string with no @ comes back as the whole tag.
        assertEquals("tester@example.com", new BuildTagParser("tester@example.com").getVersionTag());
        assertEquals("b", new BuildTagParser("1.0@@@@@@@@@a@@@b").getVersionTag());
        // The constructor has a side effect. The "beta" string turns debug logging on, and parsing
        // "1.0" afterwards turns it off again.
        new BuildTagParser("1.0@@@@@@beta");
        assertTrue(AppConfig.isDebugLogging());
        new BuildTagParser("1.0");
        assertFalse(AppConfig.isDebugLogging());
    }

    private static byte[] sha1(String... parts) throws Exception {
        // Hashes the UTF-8 bytes of all the parts as a single concatenated input.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        for (String part : parts) {
            md.update(part.getBytes(StandardCharsets.UTF_8));
        }
        return md.digest();
    }

    /** The password hash a computer expects depends on its auth bits. */
    @Test
    public void passwordHashByAuthBits() throws Exception {
        ServerBean bean = new ServerBean();
        // With auth bits 8, the hash covers the uid and the salt, and the password is not used.
        // With 1 it covers the uid and the password. With 4 it covers the uid, the salt, and then
        // the SHA-1 of the password.
        bean.setForceAuth(8);
        assertArrayEquals(sha1("uid", "salt"), CryptoUtils.PasswordEncryptor.encrypt(bean, "uid", "salt", "pw"));
        bean.setForceAuth(1);
        assertArrayEquals(sha1("uid", "pw"), CryptoUtils.PasswordEncryptor.encrypt(bean, "uid", "salt", "pw"));
        bean.setForceAuth(4);
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update("uidsalt".getBytes(StandardCharsets.UTF_8));
        md.update(HashUtil.sha1("pw".getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals(md.digest(), CryptoUtils.PasswordEncryptor.encrypt(bean, "uid", "salt", "pw"));

        // digest() above reset md, so this is a new hash of "key" followed by the two bytes
        // decoded from the hex "ABCD".
        md.update("key".getBytes(StandardCharsets.UTF_8));
        md.update(new byte[] {(byte) 0xab, (byte) 0xcd});
        assertArrayEquals(md.digest(), CryptoUtils.ProbeKeyManager.getProbeKey(
                CryptoUtils.ProbeKeyManager.ProbeType.PROBE_TYPE_MASK_SC_SRS, null, "key", "ABCD"));
        // An empty key gives 20 zero bytes instead of a hash.
        assertArrayEquals(new byte[20], CryptoUtils.ProbeKeyManager.getProbeKey(
                CryptoUtils.ProbeKeyManager.ProbeType.PROBE_TYPE_MASK_SC_SRS, null, "", "ABCD"));
        // For this probe type the key is the SHA-1 of the name in lowercase, so "PC-01" hashes as
        // "pc-01".
        assertArrayEquals(sha1("pc-01"), CryptoUtils.ProbeKeyManager.getProbeKey(
                CryptoUtils.ProbeKeyManager.ProbeType.PROBE_TYPE_MASK_SPID, "PC-01", null, null));
    }
}
