package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.utils.AppConfig;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;

/**
 * The w640dp-h400dp qualifier fixes the screen size that the 640 and 400 expectations below rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class ControlPanelIconTest {
    private ActivityController<DesktopActivity> controller;

    @After
    public void tearDown() {
        StandInSession.close(controller);
    }

    /**
     * Searches depth-first and returns the first DropBackground in child order, or null if the
     * tree has none.
     */
    private static ControlPanelIcon.DropBackground dropTarget(View v) {
        if (v instanceof ControlPanelIcon.DropBackground) {
            return (ControlPanelIcon.DropBackground) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ControlPanelIcon.DropBackground found = dropTarget(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every event carries the icon panel as its local state, the object the drop target reads to
     * know what is being dragged.
     */
    private static void drag(View target, int action, Object icons, float x, float y) {
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(icons)
                .setX(x).setY(y).build());
    }

    @Test
    public void draggedIconsSnapToTheBottomRowAndKeepTheirPlace() {
        controller = StandInSession.open("office");
        DesktopActivity activity = controller.get();
        View icon = activity.findViewById(R.id.controlicon_control);
        View icons = (View) icon.getParent();
        // bottom right at first
        assertEquals(640, icons.getRight());
        assertEquals(400, icons.getBottom());

        assertTrue(icon.performLongClick());
        ControlPanelIcon.DropBackground target = dropTarget(activity.getWindow().getDecorView());
        // The drag events go straight to the drop target and not through the window, so only its
        // own handling is tested.
        drag(target, DragEvent.ACTION_DRAG_STARTED, target.controlPanel, 0, 0);
        // dropped high up on the left: it snaps down into the bottom row
        drag(target, DragEvent.ACTION_DRAG_LOCATION, target.controlPanel, 150, 100);
        drag(target, DragEvent.ACTION_DRAG_ENDED, target.controlPanel, 0, 0);
        StandInSession.idle();
        int width = icons.getWidth();
        // The group is centred on the drop x. For example, a width of 100 gives a left edge of 150
        // - 50 = 100, with 1 px allowed.
        assertEquals(150 - width / 2, icons.getLeft(), 1);
        assertEquals(400, icons.getBottom());
        float saved = AppConfig.getPreferences(activity).getFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", 1f);
        // The saved value is the left edge divided by the free width. With a width of 100 that is
        // 100 / 540, about 0.185. The 1f fallback applies only if the key was never written.
        assertEquals((150f - width / 2) / (640 - width), saved, 0.01f);

        // the next session puts them there again
        StandInSession.close(controller);
        controller = StandInSession.open("office");
        View again = (View) controller.get().findViewById(R.id.controlicon_control).getParent();
        // A new session with the same preferences must put the group at the same left edge.
        assertEquals(150 - width / 2, again.getLeft(), 1);
    }
}
