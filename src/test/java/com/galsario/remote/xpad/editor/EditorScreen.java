package com.galsario.remote.xpad.editor;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.xpad.XpadScreen;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.dialog.WizardDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The profile editor of a session's game-pad overlay (XpadScreen), driven by taps on its real
 * views. Test classes using it run with EditorShadows (ManagedDialogShadow is global).
 */
public final class EditorScreen {
    public final ActivityController<DesktopActivity> controller;
    public final DesktopActivity activity;

    private EditorScreen(ActivityController<DesktopActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** A session with the overlay open on the computer's built-in profile. */
    public static EditorScreen open(String computer) throws Exception {
        EditorScreen s = new EditorScreen(XpadScreen.session(computer));
        XpadScreen.openOverlay(s.activity);
        return s;
    }

    public void close() {
        StandInSession.close(controller);
    }

    public View view(int id) {
        return activity.findViewById(id);
    }

    public void click(int id) {
        click(view(id));
    }

    public static void click(View v) {
        assertTrue("not shown: " + v, v.isShown());
        v.performClick();
        XpadScreen.idle();
    }

    /** A toolbar button (the mini toolbar's pad icon opens the toolbar first). */
    public void toolbar(int id) {
        if (!view(id).isShown()) {
            XpadScreen.tap(view(R.id.xpad_toolbar_indicator));
        }
        click(id);
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Presses a button of the alert dialog on top. */
    public static void answer(int which) {
        click(((AlertDialog) dialog()).getButton(which));
    }

    /** The editor's Add button: the wizard in add mode. */
    public Wizard add() {
        click(R.id.xpad_editor_button_add);
        return new Wizard((WizardDialog) dialog());
    }

    /** A long press on an editor widget: the wizard in edit mode. */
    public Wizard edit(View widget) {
        longPress(widget);
        return new Wizard((WizardDialog) dialog());
    }

    /** A finger held a second on the view. */
    public static void longPress(View v) {
        long t = XpadScreen.down(v, 10, 10);
        XpadScreen.wait(1000);
        XpadScreen.up(v, t, 10, 10);
        XpadScreen.idle();
    }

    /** The naming dialog of save / save as: types the name and saves. */
    public static void name(String name) {
        AlertDialog d = (AlertDialog) dialog();
        ((EditText) d.findViewById(R.id.profile_name)).setText(name);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The editor's widgets: each a bordered frame around the real widget's view. */
    public List<View> widgets() {
        ViewGroup content = (ViewGroup) view(R.id.xpad_editor_content);
        List<View> list = new ArrayList<View>();
        for (int i = 0; i < content.getChildCount(); i++) {
            list.add(content.getChildAt(i));
        }
        return list;
    }

    /** Each editor widget as "WidgetViewClass left,top wxh", in order. */
    public List<String> describe() {
        List<String> list = new ArrayList<String>();
        for (View v : widgets()) {
            View inner = ((ViewGroup) v).getChildAt(0);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            list.add(inner.getClass().getSimpleName() + " " + p.leftMargin + "," + p.topMargin + " " + p.width + "x" + p.height);
        }
        return list;
    }

    /** The stored file of the profile with this title. */
    public String stored(String title) throws Exception {
        File dir = new File(ProfileManager.getProfileRoot(activity), "profiles");
        for (File f : dir.listFiles()) {
            String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (xml.contains("title=\"" + title + "\"")) {
                return f.getName() + "\n" + xml;
            }
        }
        return null;
    }

    /**
     * A finger drags the widget, which starts a system drag (Robolectric's window refuses it: it
     * has no surface). Then, as the system does, the window gets the drag's events, moving to
     * (x, y) in the editor and dropping there; their local state is the editor widget the drag
     * was started with (the one behind the frame's touch listener).
     */
    public void drag(View widget, float x, float y) {
        XpadScreen.touch(widget, 10, 10, 30, 30, 50, 50);
        Object listener = ReflectionHelpers.getField(ReflectionHelpers.getField(widget, "mListenerInfo"), "mOnTouchListener");
        Object state = ReflectionHelpers.getField(listener, "widget");
        assertTrue("editor widget", state instanceof EditorWidget);
        int[] at = new int[2];
        view(R.id.xpad_editor_content).getLocationInWindow(at);
        View root = widget.getRootView();
        dragEvent(root, DragEvent.ACTION_DRAG_STARTED, 0, 0, state);
        dragEvent(root, DragEvent.ACTION_DRAG_LOCATION, at[0] + x, at[1] + y, state);
        dragEvent(root, DragEvent.ACTION_DROP, at[0] + x, at[1] + y, state);
        dragEvent(root, DragEvent.ACTION_DRAG_ENDED, 0, 0, state);
        XpadScreen.idle();
    }

    /** Drags the widget onto the centre of a view (the Add button). */
    public void dragOnto(View widget, View target) {
        int[] at = new int[2];
        int[] content = new int[2];
        target.getLocationInWindow(at);
        view(R.id.xpad_editor_content).getLocationInWindow(content);
        drag(widget, at[0] - content[0] + target.getWidth() / 2, at[1] - content[1] + target.getHeight() / 2);
    }

    private static void dragEvent(View root, int action, float x, float y, Object state) {
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                .setLocalState(state).setResult(action == DragEvent.ACTION_DROP).build());
    }

    /** The wizard dialog and its pages, driven through their own views. */
    public static final class Wizard {
        public final WizardDialog dialog;

        Wizard(WizardDialog dialog) {
            assertTrue("wizard shown", dialog != null);
            this.dialog = dialog;
        }

        public View view(int id) {
            return dialog.findViewById(id);
        }

        public Wizard click(int id) {
            EditorScreen.click(view(id));
            return this;
        }

        /** Taps a key that takes touches through a gesture detector. */
        public Wizard tap(int id) {
            XpadScreen.tap(view(id));
            return this;
        }

        /** Taps the item at position in the grid (the grid's own cell view). */
        public Wizard pick(int gridId, int position) {
            AdapterView<?> grid = (AdapterView<?>) view(gridId);
            View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
            assertTrue("cell " + position + " shown", cell != null && cell.isShown());
            grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
            XpadScreen.idle();
            return this;
        }

        public Wizard next() {
            return click(R.id.btn_next);
        }
    }
}
