package com.galsario.remote.xpad.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.player.ShadowScreenSurfaceView;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.whiteboard.ShadowManagedDialogs;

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
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = { ShadowScreenSurfaceView.class, ShadowManagedDialogs.class,
        EditorShadows.RealViewAnimator.class, EditorShadows.RealTabHost.class, EditorShadows.RealTabSpec.class,
        EditorShadows.DragView.class, EditorShadows.DragViewGroup.class })
public class XpadEditorTest {
    private EditorScreen s;

    @Before
    public void setUp() throws Exception {
        long t = System.currentTimeMillis();
        s = EditorScreen.open("office", true);
        System.out.println("T open " + (System.currentTimeMillis() - t));
        s.gamePadButton();
        System.out.println("T pad " + (System.currentTimeMillis() - t));
    }

    @After
    public void tearDown() {
        s.close();
    }

    @Test
    public void newProfileWithFourWidgetsIsSavedReopenedAndSendsItsKeys() throws Exception {
        long t = System.currentTimeMillis();
        s.toolbar();
        s.click(R.id.xpad_addnewprofile);
        System.out.println("T new " + (System.currentTimeMillis() - t));
        // a key button: A with Ctrl, an icon, the second colour
        s.add().click(R.id.component_ctrl).click(R.id.component_keys)
                .pick(R.id.editor_button_add_tab_a_z, 0).tap(R.id.key_win_ctrl).next()
                .pick(R.id.editor_button_represent_tab_icon, 5).next()
                .pick(R.id.xpad_color_table, 1).next();
        System.out.println("T key " + (System.currentTimeMillis() - t));
        // a left mouse button, a joystick, a scroll wheel
        s.add().click(R.id.component_mouse).pick(R.id.xpad_mouse_type_tab, 0).next().next();
        s.add().click(R.id.component_joystick).next().next();
        s.add().click(R.id.component_mouse).pick(R.id.xpad_mouse_type_tab, 3).next();
        System.out.println("T all " + (System.currentTimeMillis() - t));
        System.out.println(s.describe());
        s.drag(s.widgets().get(0), 500, 400);
        List<String> made = s.describe();
        System.out.println(made);
        s.click(R.id.editor_save);
        AlertDialog naming = (AlertDialog) EditorScreen.dialog();
        View save = naming.getButton(DialogInterface.BUTTON_POSITIVE);
        System.out.println("SAVE enabled " + save.isEnabled());
        ((EditText) naming.findViewById(R.id.profile_name)).setText("Race");
        System.out.println("SAVE enabled " + save.isEnabled());
        EditorScreen.click(save);
        System.out.println("EDITOR " + s.view(R.id.xpad_editor_content).isShown() + " name " + ((TextView) s.view(R.id.profile_name)).getText());
        s.click(R.id.xpad_edit);
        System.out.println(s.describe());
        s.click(R.id.editor_cancel);
        AlertDialog confirm = (AlertDialog) EditorScreen.dialog();
        EditorScreen.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        android.view.ViewGroup c = (android.view.ViewGroup) s.view(R.id.gamepad_widget_container);
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i);
            System.out.println("W " + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + " " + v.isShown());
        }
        RemoteComputer pc = StandInSession.peer();
        pc.clearInputs();
        View key = c.getChildAt(1);
        StandInSession.touch(key, 20, 20);
        StandInSession.idle();
        System.out.println("INPUTS " + pc.inputs());
        System.out.println("PROFILES " + pc.profiles().keySet());
        java.io.File root = com.galsario.remote.xpad.bar.ProfileManager.getProfileRoot(s.activity);
        for (java.io.File f : new java.io.File(root, "profiles").listFiles()) {
            System.out.println("FILE " + f + "\n" + new String(java.nio.file.Files.readAllBytes(f.toPath())));
        }
        System.out.println("THUMBS " + java.util.Arrays.toString(new java.io.File(root, "thumbs").list()));
    }
}
