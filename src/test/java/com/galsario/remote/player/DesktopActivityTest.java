package com.galsario.remote.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopActivityTest {

    @After
    public void tearDown() {
        Engine.reset();
    }

    @Test
    public void opens() throws Exception {
        ActivityController<DesktopActivity> c = StandInSession.open("office");
        DesktopActivity a = c.get();
        assertTrue(a.renderView instanceof DesktopSurfaceView);
        c.pause().stop().destroy();
    }
}
