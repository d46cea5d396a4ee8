package com.galsario.remote.session.scrollbar;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.RemoteComputer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class WheelScrollBarTest {
    private ActivityController<DesktopActivity> controller;

    @After
    public void tearDown() {
        StandInSession.close(controller);
    }

    /** Sum of the vertical wheel steps (mouse code 11, dy in the high 16 bits) that reached the computer. */
    private static int wheeled(RemoteComputer pc) {
        int dy = 0;
        for (RemoteComputer.Input in : pc.inputs("mouse")) {
            if (in.args[0] == 11) {
                dy += (short) (in.args[3] >> 16);
            }
        }
        return dy;
    }

    @Test
    public void dragOnTheWheelScrollsTheRemote() {
        controller = StandInSession.open("office");
        DesktopActivity activity = controller.get();
        View screen = activity.getWindow().getDecorView();
        activity.findViewById(R.id.controlicon_control).performClick();
        StandInSession.idle();
        activity.findViewById(R.id.controlpanel_scroll).performClick();
        StandInSession.idle();

        RemoteComputer pc = StandInSession.peer();
        // Robolectric draws no frames; the wheel lays out its strip when it is first drawn
        screen.draw(new Canvas(Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888)));
        // the wheel sits at the right edge, halfway down: drag it down, then up
        StandInSession.touch(screen, 615, 180, 615, 190, 615, 200, 615, 210, 615, 220);
        int down = wheeled(pc);
        assertTrue(down > 0);
        StandInSession.touch(screen, 615, 220, 615, 210, 615, 200, 615, 190, 615, 180);
        assertTrue(wheeled(pc) < down);
    }
}
