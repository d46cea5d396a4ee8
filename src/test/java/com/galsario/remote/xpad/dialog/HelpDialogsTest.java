/*
 * Drives a desktop session for the "office" computer through the XpadScreen helpers and checks the
 * game-pad help dialogs it shows. Dialogs are found as the latest dialog Robolectric has recorded,
 * and menus as the latest popup window, so each check must follow the click that opens them. click
 * asserts that the view is visible and then idles the main looper, so work posted by the click has
 * run before the next assertion. One test follows the first opening of the overlay and the editor;
 * the other opens each page of the help menu.
 */
package com.galsario.remote.xpad.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.xpad.XpadScreen;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game-pad help that a session shows (its dialogs 200-205): the introduction on the first
 * opening of the overlay, the help menu's pages, the editor's first-use hint.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class HelpDialogsTest {
    /**
     * Kept in a field so tearDown can close the session even when a test fails partway through.
     */
    private ActivityController<DesktopActivity> controller;
    private DesktopActivity activity;

    @After
    public void tearDown() {
        // Stays null when a test fails before open, so there is nothing to close.
        if (controller != null) {
            StandInSession.close(controller);
        }
    }

    private void open() throws Exception {
        controller = XpadScreen.session("office");
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Fails unless a dialog is showing, and the message names the dialog that was found, or null.
     */
    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(d), d != null && d.isShowing());
        return d;
    }

    /**
     * Asserting visibility first makes a click on a hidden view fail the test, since performClick
     * alone would still fire it.
     */
    private static void click(View v) {
        assertTrue(v.isShown());
        v.performClick();
        XpadScreen.idle();
    }

    /** Taps the toolbar's help button, then the menu item. */
    private void helpMenu(int item) {
        // The help button is shown only while the toolbar is expanded, and a tap on its indicator
        // expands it.
        if (!view(R.id.xpad_help).isShown()) {
            XpadScreen.tap(view(R.id.xpad_toolbar_indicator));
        }
        click(view(R.id.xpad_help));
        // The help menu is a PopupWindow, not a Dialog, so it is found through the application's
        // shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView().findViewById(item));
    }

    @Test
    public void firstOpeningIntroducesEditorAndToolsThenOpensTheOverlay() throws Exception {
        open();
        click(view(R.id.controlicon_control));
        click(view(R.id.controlpanel_xpad));
        // The editor introduction appears asynchronously after the overlay is chosen, so the test
        // waits for it instead of reading the latest dialog at once.
        StandInSession.until(() -> ShadowDialog.getLatestDialog() instanceof EditorHelpDialog);
        // OK on the editor introduction leads straight into the tools page.
        click(shown().findViewById(R.id.gamepad_help_item_ok));
        Dialog tools = shown();
        assertTrue(tools instanceof ToolsHelpDialog);
        // a picture of the toolbar, over the whole screen; the overlay waits
        assertEquals("Browsing Tools(Win)", ((TextView) tools.findViewById(R.id.profile_name)).getText().toString());
        // The tools page fills the screen's width, and no widgets are laid out while it is
        // showing.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, tools.getWindow().getAttributes().width);
        assertTrue(XpadScreen.widgets(activity).isEmpty());
        click(tools.findViewById(R.id.gamepad_help_item_ok));
        assertFalse(tools.isShowing());
        // Widgets are added only after the tools page closes, so the test waits for the first one
        // to appear.
        StandInSession.until(() -> XpadScreen.widgets(activity).size() > 0);

        // the editor's first showing explains how widgets fit; the window takes the picture's size
        XpadScreen.tap(view(R.id.xpad_toolbar_indicator));
        click(view(R.id.xpad_addnewprofile));
        Dialog fit = shown();
        assertTrue(fit instanceof EditorHelpFitDialog);
        WindowManager.LayoutParams size = fit.getWindow().getAttributes();
        boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The window's size swaps with orientation: 440x320 in landscape, 320x440 in portrait.
        assertEquals(land ? "440x320" : "320x440", size.width + "x" + size.height);
        click(fit.findViewById(R.id.gamepad_help_item_ok));
        assertFalse(fit.isShowing());
        // Cancelling the editor asks for confirmation, and the positive button leaves the editor.
        click(view(R.id.editor_cancel));
        ((android.app.AlertDialog) shown()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        XpadScreen.idle();
        XpadScreen.tap(view(R.id.xpad_toolbar_indicator));
        click(view(R.id.xpad_addnewprofile));
        // A second opening of the editor shows no fit help, because the hint is shown only on
        // first use.
        assertFalse(ShadowDialog.getLatestDialog() instanceof EditorHelpFitDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void helpMenuPagesShowAloneAndTheShortcutsOfTheBuiltInProfiles() throws Exception {
        open();
        XpadScreen.openOverlay(activity);
        // The widget count taken before opening help is checked again after, to prove help pages
        // leave the overlay unchanged.
        int widgets = XpadScreen.widgets(activity).size();
        helpMenu(R.id.help_basics);
        Dialog help = shown();
        assertTrue(help instanceof HelpDialog);
        // each item's page closes by itself, with no next page and the overlay left as it was
        int[] items = { R.id.xpad_help_item_1, R.id.xpad_help_item_2, R.id.xpad_help_item_3 };
        Class<?>[] pages = { EditorHelpDialog.class, ToolsHelpDialog.class, EditorHelpFitDialog.class };
        for (int i = 0; i < items.length; i++) {
            click(help.findViewById(items[i]));
            Dialog page = shown();
            assertTrue(page.getClass().getName(), pages[i].isInstance(page));
            click(page.findViewById(R.id.gamepad_help_item_ok));
            assertFalse(page.isShowing());
            // The closed page is still the latest dialog, so closing it opened no next page, and
            // the help menu stays open behind it.
            assertSame(page, ShadowDialog.getLatestDialog());
            assertTrue(help.isShowing());
        }
        assertEquals(widgets, XpadScreen.widgets(activity).size());
        click(help.findViewById(R.id.xpad_help_close_button));
        assertFalse(help.isShowing());

        // the built-in profiles' buttons, two a row: Keypad (Windows) has none, Basic (Windows) five
        helpMenu(R.id.help_faultshortcuts);
        Dialog shortcuts = shown();
        assertTrue(shortcuts instanceof DefaultShortcutsDialog);
        ViewGroup list = (ViewGroup) shortcuts.findViewById(R.id.xpad_default_profile_shortcuts_list);
        StringBuilder sections = new StringBuilder();
        // after the heading, one section a profile
        for (int i = 1; i < list.getChildCount(); i++) {
            View section = list.getChildAt(i);
            sections.append(((TextView) section.findViewById(R.id.profile_title)).getText()).append(':')
                    .append(((TableLayout) section.findViewById(R.id.profile_shortcuts_table)).getChildCount()).append(' ');
        }
        // Buttons are laid out two to a row, so Basic's five buttons make 3 table rows (5 / 2
        // rounded up), and Keypad's none make 0.
        assertEquals("Keypad (Windows):0 Basic (Windows):3 ", sections.toString());
    }
}
