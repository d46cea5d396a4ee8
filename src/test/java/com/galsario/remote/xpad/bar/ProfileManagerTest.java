/*
 * Tests how profiles are stored on a 640x400 dp screen: the one-time move of an older version's
 * profile files, writing and listing the user's own profiles, and loading the built-in profiles
 * from assets. Each test runs against the Robolectric application's private directories, so files
 * written by the XpadScreen helper are what ProfileManager finds. Reading goes through
 * loadExternal or loadBuiltins, which fill a caller's list and return how many items they added;
 * each item's getData parses the profile.
 */
package com.galsario.remote.xpad.bar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galsario.remote.xpad.XpadScreen;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Profile storage: the move of an older version's profiles, the user's profiles as XML files
 * (simple-xml), and the built-ins in the assets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp")
public class ProfileManagerTest {
    /**
     * Set before each test to the Robolectric application, whose private directories hold every
     * file these tests write and read.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the stored file name of item i, so assertions can check the order of a list.
     */
    private static String name(List<ProfileManager.ProfileItem> items, int i) {
        return items.get(i).fileName;
    }

    /**
     * The old profile has no width or height on its profile element; the second file holds text
     * that does not parse as a profile.
     */
    @Test
    public void olderVersionsProfilesAreMovedAndSizedForThisScreen() throws Exception {
        // an old profile without a layout size, its thumbnail, and a file that is no profile
        XpadScreen.oldProfile(context, "1.xml", "<profile title=\"Old\"><widget type=\"BUTTON\" title=\"A\" width=\"70\""
                + " height=\"70\"><action><event code=\"KEYCODE_A\"/></action></widget></profile>");
        XpadScreen.oldProfile(context, "2.xml", "not a profile");
        // The thumbnail sits in the app's "thumbs" directory under the profile's base name, and
        // after the move it must be reachable through the item's thumbPath.
        File thumb = new File(context.getDir("thumbs", Context.MODE_PRIVATE), "1.png");
        FileOutputStream out = new FileOutputStream(thumb);
        out.write(new byte[] { 1, 2, 3 });
        out.close();

        // The move is one-time: it is needed before doUpgradeProfiles runs and no longer needed
        // after.
        assertTrue(ProfileManager.isNeedUpgrade(context));
        ProfileManager.doUpgradeProfiles(context);
        assertFalse(ProfileManager.isNeedUpgrade(context));

        ProfileManager manager = new ProfileManager(context);
        List<ProfileManager.ProfileItem> items = new ArrayList<ProfileManager.ProfileItem>();
        // Both old files are counted, the unparsable one included.
        assertEquals(2, manager.loadExternal(items));
        // This test does not assert the order of the two items, so the old profile is picked by
        // its file name.
        ProfileManager.ProfileItem old = name(items, 0).equals("1.xml") ? items.get(0) : items.get(1);
        ProfileInfo p = old.getData();
        assertEquals("Old", p.getTitle());
        // The profile had no size, so it takes the size of the configured screen, w640dp-h400dp.
        assertEquals(640, p.getWidth());
        assertEquals(400, p.getHeight());
        assertEquals(1, p.getWidgetList().size());
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(old.thumbPath).toPath()));
        File root = ProfileManager.getProfileRoot(context);
        // The unparsable file is kept byte for byte under profiles/ in the profile root.
        assertEquals("not a profile", new String(Files.readAllBytes(new File(root, "profiles/2.xml").toPath()), "UTF-8"));
    }

    @Test
    public void userProfilesAreKeptListedNewestFirstAndDeleted() throws Exception {
        ProfileManager.doUpgradeProfiles(context);
        ProfileManager manager = new ProfileManager(context);

        // The layout size is given when the profile is created.
        ProfileInfo profile = new ProfileInfo(640, 400);
        profile.setTitle("Mine");
        ButtonInfo button = new ButtonInfo();
        button.setToggle(true);
        button.setTrigger(ButtonInfo.TriggerType.UP);
        button.setRepeatPolicy(DeviceInfo.RepeatMode.ALL, 300, 40);
        button.getActionList().add(new com.galsario.remote.xpad.profile.dao.ActionInfo(0,
                new com.galsario.remote.xpad.profile.dao.ActionInfo.Event(EventCode.KEYCODE_LEFT_CTRL),
                new com.galsario.remote.xpad.profile.dao.ActionInfo.Event(EventCode.KEYCODE_F11)));
        profile.addDevice(button);
        TrackPointInfo point = new TrackPointInfo();
        point.eMode = JoystickInfo.JoystickMode.P4TO8;
        point.setTpmode(2);
        point.setSensitivity(7);
        profile.addDevice(point);
        // Saving the same profile twice writes two files with different names, never overwriting
        // the first.
        ProfileManager.ProfileItem first = manager.addProfile(profile);
        ProfileManager.ProfileItem second = manager.addProfile(profile);
        assertFalse(first.fileName.equals(second.fileName));

        // read back from the files, newest first
        manager = new ProfileManager(context);
        List<ProfileManager.ProfileItem> items = new ArrayList<ProfileManager.ProfileItem>();
        assertEquals(2, manager.loadExternal(items));
        // The second profile added comes first, since the list is newest first.
        assertEquals(second.fileName, name(items, 0));
        ProfileInfo read = items.get(1).getData();
        assertEquals("Mine", read.getTitle());
        // Widgets read back in the order they were added: the button at 0, the track point at 1.
        ButtonInfo b = (ButtonInfo) read.getWidgetList().get(0);
        assertTrue(b.getToggleMode());
        assertEquals(ButtonInfo.TriggerType.UP, b.getTrigger());
        assertEquals(DeviceInfo.RepeatMode.ALL, b.getRepeatPolicy().eMode);
        assertEquals(300, b.getRepeatPolicy().nInitialDelay);
        // The second event of the first action is F11, so the order of events inside an action
        // survives the file.
        assertEquals(EventCode.KEYCODE_F11, b.getActionList().get(0).getEvents()[1].eCode);
        TrackPointInfo t = (TrackPointInfo) read.getWidgetList().get(1);
        assertEquals(2, t.getTpmode());
        assertEquals(7f, t.getSensitivity(), 0f);
        assertEquals(JoystickInfo.JoystickMode.P4TO8, t.getJoystickMode());

        // new profiles are numbered on from those there are
        assertEquals("Profile3", manager.nextProfileName());
        assertEquals("Profile4", manager.nextProfileName());

        // Item 0 is the newer profile, so deleting it leaves only the first.
        manager.deleteProfile(items.get(0));
        items.clear();
        assertEquals(1, manager.loadExternal(items));
        assertEquals(first.fileName, name(items, 0));
    }

    @Test
    public void builtinsComeFromTheAssetsOfThePlatform() {
        ProfileManager manager = new ProfileManager(context);
        List<ProfileManager.ProfileItem> items = new ArrayList<ProfileManager.ProfileItem>();
        // Two built-ins sit under profiles/mac; an item's fileName is its asset path, and its
        // thumbnail path swaps profiles for thumbs and .xml for .png.
        assertEquals(2, manager.loadBuiltins(items, "profiles/mac"));
        assertEquals("profiles/mac/Keypad.xml", name(items, 0));
        assertEquals("thumbs/mac/Keypad.png", items.get(0).thumbPath);
        assertEquals("Basic (Mac)", items.get(1).getData().getTitle());
        // The static built-in list equals the items this call just loaded.
        assertEquals(items, ProfileManager.getBuiltinItems());
    }
}
