package com.galsario.remote.xpad.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galsario.remote.player.StandInSession;
import com.galsario.remote.xpad.XpadScreen;
import com.galsario.remote.xpad.bar.ProfileManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.RemoteComputer;

/**
 * The profile editor, opened from the game-pad overlay's toolbar in a session with a stand-in
 * computer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp", shadows = {EditorShadows.RealViewAnimator.class, EditorShadows.RealViewFlipper.class, EditorShadows.RealTabHost.class, EditorShadows.RealTabSpec.class})
public class XpadEditorTest {
    private EditorScreen s;

    @Before
    public void setUp() throws Exception {
        s = EditorScreen.open("office");
    }

    @After
    public void tearDown() {
        s.close();
    }

    @Test
    public void newProfileWithFourWidgetsIsSavedReopenedAndSendsItsKeys() throws Exception {
        s.toolbar(R.id.xpad_addnewprofile);
        assertTrue(s.widgets().isEmpty());
        // a left mouse button, a joystick, a scroll wheel
        s.add().click(R.id.component_mouse).pick(R.id.xpad_mouse_type_tab, 0).next().next();
        s.add().click(R.id.component_joystick).next().next();
        s.add().click(R.id.component_mouse).pick(R.id.xpad_mouse_type_tab, 3).next();
        // a key button: A with Ctrl, an icon, the second colour
        s.add().click(R.id.component_ctrl).click(R.id.component_keys)
                .pick(R.id.editor_button_add_tab_a_z, 0).tap(R.id.key_win_ctrl).next()
                .pick(R.id.editor_button_represent_tab_icon, 5).next()
                .pick(R.id.xpad_color_table, 1).next();
        // the key, on top, moved; positions snap to the 60 px grid
        s.drag(s.widgets().get(3), 400, 300);
        // Each entry is the inner view's class, the frame's left and top margins, and its size.
        // The dragged key ends at 360,240, both multiples of 60, and not at the drop point
        // 400,300.
        List<String> made = Arrays.asList("ImageView 200,200 80x80", "CirclePadView 200,200 160x160",
                "FrameLayout 200,200 60x120", "ImageView 360,240 60x60");
        assertEquals(made, s.describe());

        // a new profile asks for its name; Save stays off while it is empty
        s.click(R.id.editor_save);
        AlertDialog naming = (AlertDialog) EditorScreen.dialog();
        View save = naming.getButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button starts disabled because the name field is still empty when the
        // dialog opens.
        assertFalse(save.isEnabled());
        // with a picture of the widgets
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) naming.findViewById(R.id.profile_thumbnail)).getDrawable()).getBitmap();
        // The thumbnail keeps the screen's 640:400 ratio. Cross-multiplying avoids rounding from
        // integer division: a 320x200 bitmap gives 640*200 = 400*320 = 128000.
        assertEquals(640 * thumbnail.getHeight(), 400 * thumbnail.getWidth());
        EditorScreen.name("Race");
        // Saving closes the editor and makes the overlay show the new profile.
        assertFalse(s.view(R.id.xpad_editor_content).isShown());
        assertEquals("Race", XpadScreen.title(s.activity));
        String stored = s.stored("Race");
        // the chosen icon and colour, and the thumbnail beside the profile
        assertTrue(stored, stored.contains("foregroundUp=\"csg_icon_arrow_right\"") && stored.contains("bgColor=\"1\""));
        // stored() puts the file name on the first line, so the text before ".xml" is the base
        // name that the thumbnail PNG under thumbs shares.
        String file = stored.substring(0, stored.indexOf(".xml"));
        assertTrue(new File(ProfileManager.getProfileRoot(s.activity), "thumbs/" + file + ".png").isFile());

        s.toolbar(R.id.xpad_edit);
        // Reopening the editor on the saved profile must give back the same four layouts, so the
        // layout survives storage.
        assertEquals(made, s.describe());
        s.click(R.id.editor_cancel);
        // Cancel asks for confirmation, and the positive answer leaves the editor.
        EditorScreen.answer(DialogInterface.BUTTON_POSITIVE);

        RemoteComputer pc = StandInSession.peer();
        pc.clearInputs();
        XpadScreen.touch(XpadScreen.widgets(s.activity).get(3), 30, 30);
        // The codes nest: 113 goes down before 29 and comes up after it, so the modifier surrounds
        // the letter.
        assertEquals("[key 1 113 -1, key 1 29 -1, key 2 29 -1, key 2 113 -1]", pc.inputs("key").toString());
    }

    @Test
    public void builtInWidgetIsEditedAndTheProfileSavedAsNew() throws Exception {
        s.toolbar(R.id.xpad_edit);
        // a built-in can only be saved as a new profile
        assertFalse(s.view(R.id.editor_save).isShown());
        assertFalse(s.view(R.id.editor_delete).isShown());
        assertFalse(s.view(R.id.editor_name).isEnabled());
        // The built-in profile has seven widgets. Index 1 is the Space key, whose description is
        // kept for the position check after editing.
        assertEquals(7, s.widgets().size());
        String space = s.describe().get(1);
        assertTrue(space, space.endsWith(" 70x70"));

        // each kind of widget opens on its own page: the joystick's keys (4-way here), the mouse
        // button's modifiers
        EditorScreen.Wizard w = s.edit(s.widgets().get(0));
        // Editing a widget reopens the wizard on the page for that widget's kind, with its current
        // settings already marked.
        assertTrue(w.view(R.id.xpad_joystick_4way).isActivated());
        View page = ((ViewFlipper) w.view(R.id.ViewFlipper01)).getCurrentView();
        assertEquals(s.activity.getString(R.string.xpad_wizard_select_joystick_edit),
                ((TextView) page.findViewById(R.id.wizzard_title)).getText().toString());
        w.click(R.id.btn_cancel);
        w = s.edit(s.widgets().get(4));
        assertTrue(w.view(R.id.key_win_shift).isShown());
        assertNull(w.view(R.id.editor_key_button_tabhost));
        w.click(R.id.btn_cancel);
        assertEquals(7, s.widgets().size());

        // the Space key becomes B, large, as a toggle
        w = s.edit(s.widgets().get(1));
        assertFalse(w.view(R.id.btn_back).isShown());
        TabHost tabs = (TabHost) w.view(R.id.editor_key_button_tabhost);
        // The Space key's wizard opens on tab 2. Clicking tab 0 shows the A-Z grid, where position
        // 1 picks B.
        assertEquals(2, tabs.getCurrentTab());
        EditorScreen.click(tabs.getTabWidget().getChildTabViewAt(0));
        w.pick(R.id.editor_button_add_tab_a_z, 1).next().next();
        w.click(R.id.xpad_wizard_component_size_large);
        ((Spinner) w.view(R.id.editor_component_trigger_mode_selector)).setSelection(2);
        // The spinner's selection listener runs through the main looper, so the queue is drained
        // before the button label is read.
        XpadScreen.idle();
        // On the last page, the Next button carries the done label and finishes the edit.
        assertEquals(s.activity.getString(R.string.xpad_wizard_edit_done), ((Button) w.view(R.id.btn_next)).getText());
        w.next();
        assertFalse(w.dialog.isShowing());
        // the new view takes the old one's place, last in the editor
        String key = s.describe().get(6);
        // The prefix is "ImageView 200," when the original key starts at 200, so only the class
        // and the left margin must match. The size must be 90x90 for the large choice.
        assertTrue(key, key.startsWith(space.substring(0, space.indexOf(',') + 1)) && key.endsWith(" 90x90"));

        s.click(R.id.editor_saveas);
        EditorScreen.name("Mine");
        assertEquals("Mine", XpadScreen.title(s.activity));
        String stored = s.stored("Mine");
        // Save as writes the edited key with its new title, its 90x90 size, toggle mode and the B
        // key code.
        assertTrue(stored, stored.contains("title=\"B\" systemInfo=\"5\" width=\"90\" height=\"90\"")
                && stored.contains("toggle=\"true\"") && stored.contains("KEYCODE_B"));
    }

    @Test
    public void droppedOnAddRemovesBackAndCancelAskAndDeleteRemovesTheProfile() throws Exception {
        s.toolbar(R.id.xpad_edit);
        s.click(R.id.editor_saveas);
        // Saving the built-in under a new name creates the user profile that the rest of the test
        // edits and deletes.
        EditorScreen.name("Mine");
        s.toolbar(R.id.xpad_edit);
        // a user profile can be saved over and deleted
        assertTrue(s.view(R.id.editor_save).isShown());
        assertTrue(s.view(R.id.editor_delete).isShown());
        // the grid: a line every 60 px, where widgets snap
        View grid = s.view(R.id.xpad_editor_bg_grid);
        Bitmap b = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(b));
        // Row y=90 is sampled from x=1 to 199. Pixels at multiples of 60 must be lit, and pixels
        // more than 1 px from a line must be clear. Pixels within 1 px are not checked: x=61 is
        // skipped, x=62 must be clear, x=120 must be lit.
        for (int x = 1; x < 200; x++) {
            boolean lit = b.getPixel(x, 90) != 0;
            int off = Math.min(x % 60, 60 - x % 60);
            assertTrue("x " + x, off == 0 ? lit : off > 1 ? !lit : true);
        }

        // Dropping a widget on the Add button removes it, so seven widgets become six.
        s.dragOnto(s.widgets().get(0), s.view(R.id.xpad_editor_button_add));
        assertEquals(6, s.widgets().size());
        // Back asks first; keeping on leaves the editor as it was
        s.activity.onBackPressed();
        XpadScreen.idle();
        // The negative answer keeps the editor open with its unsaved change.
        EditorScreen.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(s.view(R.id.xpad_editor_content).isShown());
        assertEquals(6, s.widgets().size());
        // cancel drops the change
        s.click(R.id.editor_cancel);
        EditorScreen.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(s.view(R.id.xpad_editor_content).isShown());
        assertEquals(7, XpadScreen.widgets(s.activity).size());
        String file = s.stored("Mine");
        // Splitting on "<widget " gives one more piece than there are widget elements, so 8 pieces
        // means the file still holds all seven.
        assertTrue(file, file.split("<widget ").length == 8);

        s.toolbar(R.id.xpad_edit);
        assertEquals(7, s.widgets().size());
        s.click(R.id.editor_delete);
        EditorScreen.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(s.view(R.id.xpad_editor_content).isShown());
        // Deleting removes the stored file, and the overlay moves off the deleted profile.
        assertNull(s.stored("Mine"));
        assertFalse("Mine".equals(XpadScreen.title(s.activity)));
    }
}
