/*
 * Tests the wizard that the profile editor's Add button opens: navigating its pages, then the
 * keys, colours, sizes, modes and sensitivities each page sets. Each test opens an editor on a
 * new, empty profile, builds widgets through EditorScreen.Wizard, saves the profile under a name
 * and searches the stored profile text for expected fragments. The Config installs the
 * EditorShadows classes for ViewAnimator, ViewFlipper, TabHost and TabSpec, the views that the
 * wizard's pages and tabs use. The Mac test loads its own computers file into Engine before
 * opening the editor.
 */
package com.galsario.remote.xpad.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.galsario.remote.xpad.XpadScreen;
import com.galsario.remote.xpad.editor.EditorScreen;
import com.galsario.remote.xpad.editor.EditorShadows;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.Engine;

/**
 * The wizard that the profile editor's Add button opens, and its pages, in a session with a
 * stand-in computer; what each page chose is read from the profile the editor saves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp", shadows = {EditorShadows.RealViewAnimator.class, EditorShadows.RealViewFlipper.class, EditorShadows.RealTabHost.class, EditorShadows.RealTabSpec.class})
public class WizardDialogTest {
    // Holds the computers file written by the Mac test; JUnit deletes it after each test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private EditorScreen s;

    // Closes what newProfile opened, when the test got that far.
    @After
    public void tearDown() {
        if (s != null) {
            s.close();
        }
    }

    // Opens an editor for the named computer and starts a new profile from the toolbar, so every
    // test begins with no widgets.
    private void newProfile(String computer) throws Exception {
        s = EditorScreen.open(computer);
        s.toolbar(R.id.xpad_addnewprofile);
    }

    /** Saves the new profile under the name; the stored profile. */
    private String save(String name) throws Exception {
        // Save asks for a name, which EditorScreen.name answers; the stored text is then read back
        // under that name.
        s.click(R.id.editor_save);
        EditorScreen.name(name);
        return s.stored(name);
    }

    // Checks substrings only; the failure message names the missing part and shows the whole
    // stored text.
    private static void assertHas(String stored, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in " + stored, stored.contains(part));
        }
    }

    /** The "what is this?" link explains the trigger modes (session dialog 202). */
    private static void whatIsThis(EditorScreen.Wizard w) {
        w.click(R.id.xpad_wizard_what_is_this_link);
        Dialog help = EditorScreen.dialog();
        assertTrue(String.valueOf(help), help instanceof TriggerModeDialog);
        // Dismissing and idling returns control to the wizard page that opened the help.
        help.dismiss();
        XpadScreen.idle();
    }

    @Test
    public void backCancelAndATapOutsideLeaveTheProfileAsItWas() throws Exception {
        newProfile("office");
        EditorScreen.Wizard w = s.add();
        // the chooser navigates by its tiles alone
        assertFalse(w.view(R.id.btn_next).isShown());
        assertFalse(w.view(R.id.btn_back).isShown());
        // Tab 0 of the mouse types leads to the modifiers page, where the Shift key shows.
        w.click(R.id.component_mouse).pick(R.id.xpad_mouse_type_tab, 0);
        assertTrue(w.view(R.id.key_win_shift).isShown());
        // Back returns one page at a time: first to the mouse-type tabs, then to the chooser.
        w.click(R.id.btn_back);
        assertTrue(w.view(R.id.xpad_mouse_type_tab).isShown());
        w.click(R.id.btn_back);
        assertTrue(w.view(R.id.component_ctrl).isShown());
        w.click(R.id.component_ctrl).click(R.id.btn_cancel);
        assertFalse(w.dialog.isShowing());

        w = s.add();
        w.click(R.id.component_joystick);
        long t = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE touch at (-20, -20), outside the window, dismisses the wizard just as
        // Cancel does, and neither adds a widget.
        w.dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, -20, -20, 0));
        XpadScreen.idle();
        assertFalse(w.dialog.isShowing());
        assertTrue(s.widgets().isEmpty());
    }

    @Test
    public void keyModifiersLeftOrRightAndTheKeyAreSaved() throws Exception {
        newProfile("office");
        EditorScreen.Wizard w = s.add().click(R.id.component_ctrl).click(R.id.component_keys);
        // Next waits for a key
        assertFalse(w.view(R.id.btn_next).isEnabled());
        // a long press on Ctrl asks which one
        EditorScreen.longPress(w.view(R.id.key_win_ctrl));
        ModifierKeyDialog which = (ModifierKeyDialog) EditorScreen.dialog();
        ((RadioButton) which.findViewById(R.id.modifier_key_right_radio)).setChecked(true);
        // Choosing Right makes Ctrl save as KEYCODE_RIGHT_CTRL, while the plainly tapped Shift
        // saves as KEYCODE_LEFT_SHIFT.
        EditorScreen.answer(Dialog.BUTTON_POSITIVE);
        // Index 25 of the A-Z grid is Z, which also becomes the button's title.
        w.tap(R.id.key_win_shift).pick(R.id.editor_button_add_tab_a_z, 25).next().next();
        whatIsThis(w);
        w.next();
        assertEquals(1, s.widgets().size());

        // The office computer's widgets are saved with systemInfo="5".
        assertHas(save("K"), "systemInfo=\"5\"", "<event code=\"KEYCODE_RIGHT_CTRL\"",
                "<event code=\"KEYCODE_LEFT_SHIFT\"", "<event code=\"KEYCODE_Z\"", "title=\"Z\"");
    }

    @Test
    public void macComputerStartsTheKeyModifiersOnTheMacRow() throws Exception {
        File computers = tmp.newFile("computers.properties");
        Writer out = new FileWriter(computers);
        // Registers one computer, mac, whose os is mac; Engine must load it before the editor
        // opens for that computer to be found.
        out.write("computers=mac\ncomputer.mac.uid=b0ad0000000000000000000000000301\ncomputer.mac.os=mac\n");
        out.close();
        Engine.load(computers);
        newProfile("mac");
        EditorScreen.Wizard w = s.add().click(R.id.component_ctrl).click(R.id.component_keys);
        assertTrue(w.view(R.id.key_mac_ctrl).isShown());
        // Index 2 of the A-Z grid is C.
        w.tap(R.id.key_mac_ctrl).pick(R.id.editor_button_add_tab_a_z, 2).next().next().next();
        // the mouse button's modifiers start on the Windows row; the Mac button switches
        w = s.add().click(R.id.component_mouse).pick(R.id.xpad_mouse_type_tab, 0);
        // The mouse button's Mac key stays hidden until the Mac button switches rows.
        assertFalse(w.view(R.id.key_mac).isShown());
        w.tap(R.id.mac_button).tap(R.id.key_mac).next().next();

        String stored = save("M");
        // Splitting on systemInfo="3" gives 3 pieces, so it occurs exactly twice, once for each of
        // the two widgets added.
        assertEquals(stored, 3, stored.split("systemInfo=\"3\"").length);
        assertHas(stored, "<event code=\"KEYCODE_LEFT_CTRL\"", "<event code=\"KEYCODE_C\"",
                "<event code=\"KEYCODE_MAC\"", "<event code=\"LEFT_BUTTON_CLICK\"");
    }

    @Test
    public void numericKeypadAndJoystickPages() throws Exception {
        newProfile("office");
        // A blue numeric keypad needs only one Next after its colour.
        s.add().click(R.id.component_ctrl).click(R.id.component_numeric).click(R.id.editor_blue_color).next();
        // the joystick's up key (B) picked from the key map, 4-way, blue, large
        EditorScreen.Wizard w = s.add().click(R.id.component_joystick).click(R.id.xpad_joystick_top_placeholder);
        JoystickKeyMapDialog keys = (JoystickKeyMapDialog) EditorScreen.dialog();
        GridView az = (GridView) keys.findViewById(R.id.editor_button_add_tab_a_z);
        // Item 1 of the A-Z grid is B; choosing it closes the key-map dialog by itself.
        az.performItemClick(az.getChildAt(1), 1, 1);
        XpadScreen.idle();
        assertFalse(keys.isShowing());
        w.click(R.id.xpad_joystick_4way);
        // In 4-way mode the diagonal placeholders are hidden.
        assertFalse(w.view(R.id.xpad_joystick_top_left).isShown());
        // its link resets the joystick: small again
        w.next().click(R.id.xpad_wizard_component_size_large).click(R.id.xpad_wizard_what_is_this_link);
        // The link reset the size to small, so blue and large are chosen again before Next.
        assertTrue(((RadioButton) w.view(R.id.xpad_wizard_component_size_small)).isChecked());
        w.click(R.id.editor_blue_color).click(R.id.xpad_wizard_component_size_large).next();
        assertEquals(2, s.widgets().size());

        // Large saves as width 250, and 4-way saves as mode P4.
        assertHas(save("J"), "type=\"NUMERICKEYPAD\"", "backgroundUp=\"csg_numerickeypad_base_blue\"",
                "type=\"JOYSTICK\"", "width=\"250\"", "mode=\"P4\"", "backgroundUp=\"csg_joystick_4way_base_blue\"",
                "<code>KEYCODE_B</code>", "<event code=\"KEYCODE_B\"");
    }

    @Test
    public void mouseButtonTrackPointAndScrollBarPages() throws Exception {
        newProfile("office");
        // the right button with Shift, as a toggle
        EditorScreen.Wizard w = s.add().click(R.id.component_mouse).pick(R.id.xpad_mouse_type_tab, 2)
                .tap(R.id.key_win_shift).next();
        ((Spinner) w.view(R.id.editor_component_trigger_mode_selector)).setSelection(2);
        XpadScreen.idle();
        whatIsThis(w);
        w.next();
        // a blue track point in the second mode, sensitivity 1.5
        w = s.add().click(R.id.component_mouse).pick(R.id.xpad_mouse_type_tab, 5);
        ((Spinner) w.view(R.id.editor_component_combination_selector)).setSelection(1);
        ((SeekBar) w.view(R.id.editor_scrollbar_sens_seekbar)).setProgress(50);
        XpadScreen.idle();
        w.click(R.id.editor_blue_color).next();
        // a blue scroll bar, sensitivity 3
        w = s.add().click(R.id.component_mouse).pick(R.id.xpad_mouse_type_tab, 4);
        ((SeekBar) w.view(R.id.editor_scrollbar_sens_seekbar)).setProgress(20);
        w.click(R.id.editor_blue_color).next();
        assertEquals(3, s.widgets().size());

        assertHas(save("P"), "title=\"M_RIGHT\"", "toggle=\"true\"", "<event code=\"KEYCODE_LEFT_SHIFT\"",
                "<event code=\"RIGHT_BUTTON_CLICK\"", "type=\"TRACKPOINT\"", "foregroundUp=\"csg_trackpoint_blue\"",
                "tpmode=\"1\"", "sensitivity=\"1.5\"", "type=\"SCROLLBAR\"", "backgroundUp=\"csg_scrollbar_blue\"",
                "sensitivity=\"3.0\"");
    }

    @Test
    public void trackPointAndScrollBarEditedUnchangedKeepTheirSensitivity() throws Exception {
        newProfile("office");
        EditorScreen.Wizard w = s.add().click(R.id.component_mouse).pick(R.id.xpad_mouse_type_tab, 5);
        ((SeekBar) w.view(R.id.editor_scrollbar_sens_seekbar)).setProgress(15);
        w.next();
        w = s.add().click(R.id.component_mouse).pick(R.id.xpad_mouse_type_tab, 4);
        ((SeekBar) w.view(R.id.editor_scrollbar_sens_seekbar)).setProgress(3);
        w.next();
        // the track point moved from under the scroll bar; each edit puts the widget last
        s.drag(s.widgets().get(0), 400, 200);
        // Passing through each edit with Next alone must keep the sensitivity that was set when
        // the widget was added.
        s.edit(s.widgets().get(0)).next();
        s.edit(s.widgets().get(0)).next();
        // Editing replaces a widget and never duplicates it.
        assertEquals(2, s.widgets().size());

        assertHas(save("S"), "type=\"TRACKPOINT\"", "sensitivity=\"1.15\"", "type=\"SCROLLBAR\"",
                "sensitivity=\"1.3\"");
    }
}
