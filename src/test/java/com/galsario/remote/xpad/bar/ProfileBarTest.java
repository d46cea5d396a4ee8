/*
 * Drives the overlay's surroundings in a session: the mini and full toolbars, the settings and
 * help popups, the horizontal profile list, and the profile editor. Each test opens a session
 * through XpadScreen, sometimes after placing user profile files or preferences, and clicks views
 * by id. click and the waits of XpadScreen run the posted work before anything is checked. Results
 * are read from views, from the saved preferences, from files under the profile root, from the
 * latest dialog or popup, and from what the remote peer received (cmd inputs and uploaded
 * profiles).
 */
package com.galsario.remote.xpad.bar;

import static com.galsario.remote.xpad.XpadScreen.idle;
import static com.galsario.remote.xpad.XpadScreen.openOverlay;
import static com.galsario.remote.xpad.XpadScreen.profile;
import static com.galsario.remote.xpad.XpadScreen.tap;
import static com.galsario.remote.xpad.XpadScreen.title;
import static com.galsario.remote.xpad.XpadScreen.widgets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.xpad.XpadScreen;
import com.galsario.remote.xpad.dialog.DefaultShortcutsDialog;
import com.galsario.remote.xpad.dialog.HelpDialog;
import com.galsario.remote.xpad.dialog.TriggerModeDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.engine.Engine;
import stubs.engine.RemoteComputer;

/**
 * The game-pad overlay of a session with a stand-in computer, opened by the control panel's
 * "Game pad" button: its toolbars, settings, help, the profile list and the editor's results.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class ProfileBarTest {
    /**
     * A user-profile button with an icon named csg_icon_empty. Used as is, it brings up the
     * icon-update hint that oldIconsHintUntilToldNeverAgain checks; other tests replace the icon
     * name.
     */
    private static final String ICON_BUTTON = "<widget type=\"BUTTON\" title=\"Old\" width=\"70\" height=\"70\""
            + " marginLeft=\"10\" marginTop=\"10\" foregroundUp=\"csg_icon_empty\"><action><event code=\"KEYCODE_Q\"/></action></widget>";

    private ActivityController<DesktopActivity> controller;
    private DesktopActivity activity;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * controller stays null if a test fails before open, such as while the properties file is
     * written, so there is nothing to close.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            StandInSession.close(controller);
        }
    }

    /**
     * Every test calls this first; it sets both fields used by the helpers.
     */
    private void open(String computer) throws Exception {
        controller = XpadScreen.session(computer);
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * idle runs the main looper's pending work, so a click's posted effects are visible to the
     * next line.
     */
    private void click(int id) {
        view(id).performClick();
        idle();
    }

    // Saves the edited profile as a new one under the given name.
    private void saveAs(String profileName) {
        click(R.id.editor_saveas);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) name.findViewById(R.id.profile_name)).setText(profileName);
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The most recent popup shown by the application, whether a settings, help, share or hint
     * window.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private HorizontalListView list() {
        return (HorizontalListView) view(R.id.profile_list_view);
    }

    /**
     * Drags the list back to its start (it opens scrolled to the current profile), then taps or
     * long-presses the item at this position.
     */
    private void touchItem(int position, boolean longPress) {
        HorizontalListView list = list();
        XpadScreen.touch(list, 100, 100, 300, 100, 500, 100);
        XpadScreen.wait(1000);
        View child = list.getChildAt(position);
        long t = XpadScreen.down(child, child.getWidth() / 2f, child.getHeight() / 2f);
        XpadScreen.wait(longPress ? 1000 : 50);
        XpadScreen.up(child, t, child.getWidth() / 2f, child.getHeight() / 2f);
        XpadScreen.wait(400);
    }

    private String itemTitle(int position) {
        // The title is read through the adapter rather than a child view, so it works for items
        // that are not laid out.
        return ((ProfileManager.ProfileItem) list().adapter.getItem(position)).getData().getTitle();
    }

    @Test
    public void gamePadButtonOpensBuiltinProfileAndExitCloses() throws Exception {
        open("office");
        openOverlay(activity);
        assertEquals("Basic (Windows)", title(activity));
        // the Windows profile: joystick, 5 buttons, scroll wheel
        assertEquals(7, widgets(activity).size());
        assertTrue(view(R.id.gamepad_widget_container).isShown());
        // a tap on the desktop beside the controls still clicks on the remote
        RemoteComputer pc = StandInSession.peer();
        pc.clearInputs();
        // (320,120) lies on the background beside the controls; the wait lets the gesture complete
        // before the record is read.
        XpadScreen.touch(view(R.id.gamepad_widget_container_bg), 320, 120);
        XpadScreen.wait(500);
        assertEquals(2, pc.inputs("mouseX").size());
        // Two entries start with 5, the left-button press, as a click on the remote.
        assertEquals(5, pc.inputs("mouseX").get(0).args[0]);

        // the mini toolbar's pad icon shows the full toolbar, whose exit closes the overlay
        tap(view(R.id.xpad_toolbar_indicator));
        assertTrue(view(R.id.xpad_toolbar).isShown());
        click(R.id.xpad_exit);
        // Null means the overlay's frame has been removed from the view tree, not just hidden.
        assertNull(view(R.id.gamepad_frame));

        // opened again (no introduction now), the mini toolbar's exit closes it too
        view(R.id.controlpanel_xpad).performClick();
        // Waits for the same seven widgets as before, showing that the built-in loaded again
        // without the introduction.
        StandInSession.until(() -> widgets(activity).size() == 7);
        tap(view(R.id.xpad_toolbar_exit));
        assertNull(view(R.id.gamepad_frame));
    }

    @Test
    public void macComputerGetsTheMacProfile() throws Exception {
        // The file gives the session a computer named "mac" whose os is mac; Engine.load must read
        // it before open connects to that name.
        File computers = tmp.newFile("computers.properties");
        Writer w = new FileWriter(computers);
        w.write("computers=mac\ncomputer.mac.uid=b0ad0000000000000000000000000201\ncomputer.mac.os=mac\n");
        w.close();
        Engine.load(computers);
        open("mac");
        openOverlay(activity);
        assertEquals("Basic (Mac)", title(activity));
    }

    @Test
    public void toolbarFoldsAndHidesAllKeys() throws Exception {
        open("office");
        openOverlay(activity);
        tap(view(R.id.xpad_toolbar_indicator));
        assertTrue(view(R.id.xpad_toolbar).isShown());
        assertFalse(view(R.id.xpad_toolbar_indicator).isShown());

        // The full toolbar's all-keys button hides every widget, and a second click shows them
        // again.
        click(R.id.xpad_allKeys);
        for (View w : widgets(activity)) {
            assertEquals(View.INVISIBLE, w.getVisibility());
        }
        click(R.id.xpad_allKeys);
        assertEquals(View.VISIBLE, widgets(activity).get(0).getVisibility());

        // the mini toolbar's eye does the same
        click(R.id.xpad_toolbar_fold);
        XpadScreen.wait(1000);
        assertFalse(view(R.id.xpad_toolbar).isShown());
        assertTrue(view(R.id.xpad_toolbar_indicator).isShown());
        tap(view(R.id.xpad_toolbar_allkeys));
        assertEquals(View.INVISIBLE, widgets(activity).get(0).getVisibility());

        // back closes the list, then the toolbar, before the session's own question
        ShadowDialog.reset();
        tap(view(R.id.xpad_toolbar_browseprofiles));
        activity.onBackPressed();
        XpadScreen.wait(1000);
        assertFalse(view(R.id.xpad_profile_list_bar).isShown());
        tap(view(R.id.xpad_toolbar_indicator));
        activity.onBackPressed();
        XpadScreen.wait(1000);
        assertFalse(view(R.id.xpad_toolbar).isShown());
        assertNull(ShadowDialog.getLatestDialog());
        // The overlay itself stays open after both back presses.
        assertTrue(view(R.id.gamepad_frame).isShown());
    }

    @Test
    public void transparencySettingAppliesAndIsKept() throws Exception {
        open("office");
        openOverlay(activity);
        tap(view(R.id.xpad_toolbar_indicator));
        click(R.id.xpad_config);
        SeekBar bar = popup().getContentView().findViewById(R.id.xpad_setting_seekBar);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly
        // as a finished drag would be.
        bar.setProgress(40);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 40 gives widget alpha 0.5, while the preference keeps the raw progress 40.
        assertEquals(0.5f, widgets(activity).get(0).getAlpha(), 0.001f);
        assertEquals(40, AppConfig.getPreferences(activity).getInt("PREFS_WIDGET_ALPHA", 0));

        // the next profile load uses it
        click(R.id.xpad_exit);
        view(R.id.controlpanel_xpad).performClick();
        StandInSession.until(() -> widgets(activity).size() > 0);
        assertEquals(0.5f, widgets(activity).get(0).getAlpha(), 0.001f);
    }

    @Test
    public void helpMenuOpensTheHelpDialogs() throws Exception {
        open("office");
        openOverlay(activity);
        tap(view(R.id.xpad_toolbar_indicator));
        // items and dialogs are paired by index: the basics item opens HelpDialog, the shortcuts
        // item DefaultShortcutsDialog, and the trigger item TriggerModeDialog.
        int[] items = { R.id.help_basics, R.id.help_faultshortcuts, R.id.help_triggermode };
        Class<?>[] dialogs = { HelpDialog.class, DefaultShortcutsDialog.class, TriggerModeDialog.class };
        for (int i = 0; i < items.length; i++) {
            // The menu is opened again on each pass, because choosing an item closes it.
            click(R.id.xpad_help);
            PopupWindow menu = popup();
            assertTrue(menu.isShowing());
            menu.getContentView().findViewById(items[i]).performClick();
            idle();
            assertFalse(menu.isShowing());
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.getClass().getName(), dialogs[i].isInstance(d));
            assertTrue(d.isShowing());
            d.dismiss();
            idle();
        }
    }

    @Test
    public void browseSwitchesProfileAndRemembersIt() throws Exception {
        open("office");
        openOverlay(activity);
        tap(view(R.id.xpad_toolbar_browseprofiles));
        assertTrue(view(R.id.xpad_profile_list_bar).isShown());
        // built-ins in asset order: Keypad, Windows
        assertEquals("Keypad (Windows)", itemTitle(0));
        touchItem(0, false);
        assertEquals("Keypad (Windows)", title(activity));
        assertFalse(view(R.id.xpad_profile_list_bar).isShown());
        // keypad, scroll bar, track point
        assertEquals(3, widgets(activity).size());
        // A built-in is remembered by its asset path, a user profile by its file name.
        assertEquals("profiles/win/Keypad.xml",
                AppConfig.getPreferences(activity).getString("GAMEPAD_CURRENT_PROFILE_WIN", null));

        // the first choice shows the full toolbar
        assertTrue(view(R.id.xpad_toolbar).isShown());
        // the list opened again on the first profile shows its items, and a tap switches back
        click(R.id.xpad_browseprofiles);
        // A height over 100 shows that the reopened list laid out its items at full size.
        assertTrue(list().getChildAt(1).getHeight() > 100);
        String other = itemTitle(1);
        touchItem(1, false);
        assertEquals(other, title(activity));

        // the next opening starts with the choice
        click(R.id.xpad_exit);
        view(R.id.controlpanel_xpad).performClick();
        StandInSession.until(() -> widgets(activity).size() > 0);
        assertEquals(other, title(activity));
    }

    @Test
    public void userProfileIsDeletedHereAndOnTheRemote() throws Exception {
        open("office");
        // Replacing the icon name keeps the icon-update hint away, so the list is the only thing
        // shown.
        XpadScreen.oldProfile(activity, "1000.xml", profile("Mine", ICON_BUTTON.replace("csg_icon_empty", "csg_icon_q")));
        openOverlay(activity);
        RemoteComputer pc = StandInSession.peer();
        tap(view(R.id.xpad_toolbar_browseprofiles));
        // user profiles come first
        assertEquals("Mine", itemTitle(0));
        // A long press puts the list into its delete state.
        touchItem(0, true);
        View delete = list().getChildAt(0).findViewById(R.id.profile_delete_icon);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // built-ins get no delete icon
        assertEquals(View.INVISIBLE, list().getChildAt(1).findViewById(R.id.profile_delete_icon).getVisibility());
        delete.performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete profile \"Mine\"?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Keypad (Windows)", itemTitle(0));
        // Only the two built-ins are left, so the Keypad one moves to the front.
        assertEquals(2, list().adapter.getCount());
        assertFalse(new File(ProfileManager.getProfileRoot(activity), "profiles/1000.xml").exists());
        List<RemoteComputer.Input> cmds = pc.inputs("cmd");
        // The remote gets one delete command for the profile file and one for its thumbnail, in
        // that order.
        assertEquals(2, cmds.size());
        // trim drops any leading or trailing characters at or below space, so only the file name
        // is compared.
        assertEquals("1000.xml", new String(cmds.get(0).bytes).trim());
        assertEquals("1000.png", new String(cmds.get(1).bytes).trim());
    }

    @Test
    public void oldIconsHintUntilToldNeverAgain() throws Exception {
        open("office");
        XpadScreen.oldProfile(activity, "1000.xml", profile("Old icons", ICON_BUTTON));
        // Pointing the preference at the file makes this profile the one loaded, so its old icon
        // is checked at once.
        AppConfig.getPreferences(activity).edit().putString("GAMEPAD_CURRENT_PROFILE_WIN", "1000.xml").commit();
        openOverlay(activity);
        assertEquals("Old icons", title(activity));
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.xpad_icon_update_dialog_title), shadowOf(hint).getTitle().toString());
        // The positive button is the one that turns the hint off for later openings.
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        tap(view(R.id.xpad_toolbar_exit));
        // Clearing the dialog record before reopening lets the null check show that no hint came
        // up again.
        ShadowDialog.reset();
        view(R.id.controlpanel_xpad).performClick();
        StandInSession.until(() -> widgets(activity).size() > 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void userProfileIsSharedByEmail() throws Exception {
        // Marked mounted before the session starts, so sharing can write its copy to external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("office");
        XpadScreen.oldProfile(activity, "1000.xml", profile("Mine", ICON_BUTTON.replace("csg_icon_empty", "csg_icon_q")));
        AppConfig.getPreferences(activity).edit().putString("GAMEPAD_CURRENT_PROFILE_WIN", "1000.xml").commit();
        openOverlay(activity);
        tap(view(R.id.xpad_toolbar_indicator));
        click(R.id.xpad_share);
        popup().getContentView().findViewById(R.id.share_by_email).performClick();
        idle();

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // a content link of the app's file provider to the copy on external storage
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        assertEquals("1000.xml", uri.getLastPathSegment());
        // Without the read grant, the receiving app could not open the content link.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared copy on external storage must hold the profile's XML, which contains its
        // title.
        byte[] copy = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "1000.xml").toPath());
        assertTrue(new String(copy, "UTF-8").contains("Mine"));
    }

    @Test
    public void builtinEditedIsSavedAsNewProfileAndUploaded() throws Exception {
        open("office");
        openOverlay(activity);
        RemoteComputer pc = StandInSession.peer();
        tap(view(R.id.xpad_toolbar_indicator));
        click(R.id.xpad_edit);
        // While the editor is open, the overlay's widgets are hidden.
        assertFalse(view(R.id.gamepad_widget_container).isShown());
        // a built-in is saved as a new profile
        saveAs("Racing");

        assertEquals("Racing", title(activity));
        assertTrue(view(R.id.gamepad_widget_container).isShown());
        assertEquals(7, widgets(activity).size());
        String file = AppConfig.getPreferences(activity).getString("GAMEPAD_CURRENT_PROFILE_WIN", null);
        // A new profile gets a file name of digits only, such as "1000.xml".
        assertTrue(file, file.matches("\\d+\\.xml"));
        assertTrue(new File(ProfileManager.getProfileRoot(activity), "profiles/" + file).isFile());
        assertTrue(pc.profiles().containsKey(file));
        // Each saved profile is uploaded with a thumbnail of the same number and the .png
        // extension.
        assertTrue(pc.profiles().containsKey(file.replace(".xml", ".png")));
        assertTrue(new String(pc.profiles().get(file), "UTF-8").contains("Racing"));

        // after the first saved edit, the list once shows how to delete, beside the new profile
        click(R.id.xpad_browseprofiles);
        XpadScreen.wait(500);
        PopupWindow hint = popup();
        assertTrue(hint.isShowing());
        // The list opens with the new profile selected, and the hint is shown beside it.
        assertEquals("Racing", ((android.widget.TextView) list().getSelectedView().findViewById(R.id.profile_display_name))
                .getText().toString());
        // The hint closes on its own within the three seconds waited.
        XpadScreen.wait(3000);
        assertFalse(hint.isShowing());
    }

    @Test
    public void saveAsThatCannotBeStoredClosesTheEditor() throws Exception {
        open("office");
        openOverlay(activity);
        // the profile folder can take no file (a file stands in its place)
        File profiles = new File(ProfileManager.getProfileRoot(activity), "profiles");
        // delete succeeds only while the folder is empty; the plain file created in its place
        // makes any write into the folder fail.
        assertTrue(profiles.delete() && profiles.createNewFile());
        tap(view(R.id.xpad_toolbar_indicator));
        click(R.id.xpad_edit);
        saveAs("Racing");

        // back on the profile in use, with its controls and the toolbar
        assertEquals("Basic (Windows)", title(activity));
        assertTrue(view(R.id.gamepad_widget_container).isShown());
        assertEquals(7, widgets(activity).size());
        assertTrue(view(R.id.xpad_toolbar).isShown());
    }

    @Test
    public void listItemsScrolledIntoViewShowTheirOwnLogoAndThumbnail() throws Exception {
        open("office");
        // Eight user profiles plus the two built-ins make a list longer than the screen, so some
        // item views are reused while scrolling.
        for (int i = 1; i <= 8; i++) {
            XpadScreen.oldProfile(activity, i + ".xml", profile("P" + i, ICON_BUTTON.replace("csg_icon_empty", "csg_icon_q")));
        }
        openOverlay(activity);
        // the list opens scrolled to the built-in in use, at its end; then it is dragged back
        tap(view(R.id.xpad_toolbar_browseprofiles));
        XpadScreen.wait(1000);
        // The first pass checks the items shown at the end; after the drag back, the second pass
        // checks the ones scrolled into view, which must not keep another item's logo or
        // thumbnail.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list().getChildCount(); i++) {
                View item = list().getChildAt(i);
                String title = ((android.widget.TextView) item.findViewById(R.id.profile_display_name)).getText().toString();
                // Built-in titles end in "(Windows)", while the user profiles here are named P1 to
                // P8.
                boolean builtin = title.endsWith("(Windows)");
                // built-ins have a logo and a thumbnail, these user profiles neither
                assertEquals(title, builtin ? View.VISIBLE : View.INVISIBLE, item.findViewById(R.id.profile_logo).getVisibility());
                assertEquals(title, builtin, ((android.widget.ImageView) item.findViewById(R.id.profile_display_thumb)).getDrawable() != null);
            }
            XpadScreen.touch(list(), 100, 100, 300, 100, 500, 100);
            XpadScreen.wait(1000);
        }
    }

    @Test
    public void addOpensAnEmptyEditorAndCancelComesBack() throws Exception {
        open("office");
        openOverlay(activity);
        tap(view(R.id.xpad_toolbar_indicator));
        click(R.id.xpad_addnewprofile);
        assertFalse(view(R.id.gamepad_widget_container).isShown());
        assertFalse(view(R.id.xpad_toolbar).isShown());
        // A new profile has no delete or save-as, since no file exists for it yet.
        assertEquals(View.GONE, view(R.id.editor_delete).getVisibility());
        assertEquals(View.GONE, view(R.id.editor_saveas).getVisibility());
        click(R.id.editor_cancel);
        // Cancel asks for confirmation first; the positive button leaves the editor without
        // saving.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(view(R.id.gamepad_widget_container).isShown());
        assertEquals("Basic (Windows)", title(activity));
        assertEquals(7, widgets(activity).size());
    }

    @Test
    public void userProfileIsSavedOverAndDeletedInTheEditor() throws Exception {
        open("office");
        XpadScreen.oldProfile(activity, "1000.xml", profile("Mine", ICON_BUTTON.replace("csg_icon_empty", "csg_icon_q")));
        AppConfig.getPreferences(activity).edit().putString("GAMEPAD_CURRENT_PROFILE_WIN", "1000.xml").commit();
        openOverlay(activity);
        RemoteComputer pc = StandInSession.peer();
        tap(view(R.id.xpad_toolbar_indicator));
        click(R.id.xpad_edit);
        android.widget.EditText name = (android.widget.EditText) view(R.id.editor_name);
        assertEquals("Mine", name.getText().toString());
        name.setText("Renamed");
        // Saving over an existing profile asks for confirmation, and the positive button writes
        // the same file.
        click(R.id.editor_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // the same file, now holding the edited profile, shown and uploaded
        assertEquals("Renamed", title(activity));
        // The preference still names 1000.xml, so no new file was made.
        assertEquals("1000.xml", AppConfig.getPreferences(activity).getString("GAMEPAD_CURRENT_PROFILE_WIN", null));
        assertTrue(new String(pc.profiles().get("1000.xml"), "UTF-8").contains("Renamed"));

        // deleted in the editor: gone here and on the remote, the first profile left is shown
        click(R.id.xpad_edit);
        click(R.id.editor_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With the user profile gone, Keypad (Windows) heads the list and is loaded.
        assertEquals("Keypad (Windows)", title(activity));
        assertFalse(pc.profiles().containsKey("1000.xml"));
        assertFalse(new File(ProfileManager.getProfileRoot(activity), "profiles/1000.xml").exists());
    }
}
