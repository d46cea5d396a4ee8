package com.galsario.remote.xpad.editor;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galsario.remote.AppReset;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.xpad.dialog.WizardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.soliton.securedesktop.client.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A session with a stand-in computer and the game-pad overlay open (the control panel's "Game
 * pad" button), driven by taps on the real views. The first-run introductions are marked as seen.
 */
final class EditorScreen {
    final ActivityController<DesktopActivity> controller;
    final DesktopActivity activity;

    private EditorScreen(ActivityController<DesktopActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Opens the session; with introSeen the overlay's first-run help is marked as seen. */
    static EditorScreen open(String computer, boolean introSeen) throws Exception {
        AppReset.fresh();
        if (introSeen) {
            AppConfig.getPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("XPAD_FIRST_RUN", false).putBoolean("XPAD_EDIT_FIRST_RUN", false).commit();
        }
        return new EditorScreen(StandInSession.open(computer));
    }

    /** The control panel's game-pad button; waits for the profile upgrade the first time. */
    void gamePadButton() throws Exception {
        click(R.id.controlicon_control);
        click(R.id.controlpanel_xpad);
        StandInSession.until(() -> activity.findViewById(R.id.xpad_toolbar_indicator) != null
                && (activity.findViewById(R.id.xpad_toolbar_indicator).isShown() || dialog() != null));
    }

    void close() {
        StandInSession.close(controller);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        click(view(id));
    }

    static void click(View v) {
        assertTrue("not shown: " + v, v.isShown());
        v.performClick();
        StandInSession.idle();
    }

    /** A tap that the gesture detectors take as a single tap (after the double-tap wait). */
    static void tap(View v) {
        StandInSession.touch(v, 5, 5);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The mini toolbar's indicator, which opens the full toolbar. */
    void toolbar() {
        tap(view(R.id.xpad_toolbar_indicator));
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The editor's Add button: the wizard in add mode. */
    Wizard add() {
        click(R.id.xpad_editor_button_add);
        return new Wizard((WizardDialog) dialog());
    }

    /** The editor's widgets: each a bordered frame around the real widget's view. */
    List<View> widgets() {
        ViewGroup content = (ViewGroup) view(R.id.xpad_editor_content);
        List<View> list = new ArrayList<View>();
        for (int i = 0; i < content.getChildCount(); i++) {
            list.add(content.getChildAt(i));
        }
        return list;
    }

    /** Each editor widget as "WidgetViewClass left,top wxh", in order. */
    List<String> describe() {
        List<String> list = new ArrayList<String>();
        for (View v : widgets()) {
            View inner = ((ViewGroup) v).getChildAt(0);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            list.add(inner.getClass().getSimpleName() + " " + p.leftMargin + "," + p.topMargin + " " + p.width + "x" + p.height);
        }
        return list;
    }

    /**
     * A finger drags the widget: it starts the system drag; then, as the system does, the window
     * gets the drag's events, moving to (x, y) in the editor and dropping there.
     */
    void drag(View widget, float x, float y) {
        EditorShadows.dragState = null;
        StandInSession.touch(widget, 10, 10, 30, 30, 50, 50);
        Object state = EditorShadows.dragState;
        assertTrue("drag started", state != null);
        int[] at = new int[2];
        view(R.id.xpad_editor_content).getLocationInWindow(at);
        View root = widget.getRootView();
        dragEvent(root, DragEvent.ACTION_DRAG_STARTED, 0, 0, state);
        dragEvent(root, DragEvent.ACTION_DRAG_LOCATION, at[0] + x, at[1] + y, state);
        dragEvent(root, DragEvent.ACTION_DROP, at[0] + x, at[1] + y, state);
        dragEvent(root, DragEvent.ACTION_DRAG_ENDED, 0, 0, state);
        StandInSession.idle();
    }

    /** Drags the widget onto the view (the Add button). */
    void dragOnto(View widget, View target) {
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
    static final class Wizard {
        final WizardDialog dialog;

        Wizard(WizardDialog dialog) {
            assertTrue("wizard shown", dialog != null);
            this.dialog = dialog;
        }

        View view(int id) {
            return dialog.findViewById(id);
        }

        Wizard click(int id) {
            EditorScreen.click(view(id));
            return this;
        }

        /** Taps a key or tile that takes touches through a gesture detector. */
        Wizard tap(int id) {
            EditorScreen.tap(view(id));
            return this;
        }

        /** Taps the item at position in the grid (the grid's own cell view). */
        Wizard pick(int gridId, int position) {
            AdapterView<?> grid = (AdapterView<?>) view(gridId);
            View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
            assertTrue("cell " + position + " shown", cell != null && cell.isShown());
            grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
            StandInSession.idle();
            return this;
        }

        Wizard next() {
            return click(R.id.btn_next);
        }
    }
}
