package app.zoom;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fitting, zooming and panning a 1280x800 remote desktop. */
@RunWith(RobolectricTestRunner.class)
public class ZoomControllerTest {

    private static ZoomController controller(ZoomFitStrategy strategy, int surfaceW, int surfaceH) {
        ZoomController zoom = new ZoomController(strategy);
        zoom.setVideoSize(1280, 800);
        zoom.setSurfaceSize(surfaceW, surfaceH);
        return zoom;
    }

    @Test
    public void handsetPortraitFillsTheHeightAndPansOnlyOverThePicture() {
        ZoomController zoom = controller(new FitCropStrategy(), 400, 640);
        ZoomState state = zoom.getZoomState();
        assertEquals(0.8f, state.getScale(), 0.001f);
        assertEquals(0, state.getPanY());
        // 1024 px wide on a 400 px screen: it pans from the left edge to the right edge, no further
        zoom.panBy(100, 0);
        assertEquals(0, state.getPanX());
        zoom.panBy(-2000, 0);
        assertEquals(400 - 1024, state.getPanX());
        // zooming out stops where the whole picture shows
        zoom.zoomAt(0.1f, 200, 320);
        assertEquals(400f / 1280, state.getScale(), 0.001f);
    }

    @Test
    public void zoomKeepsThePointUnderTheFingersAndStopsAtTenfold() {
        ZoomController zoom = controller(new FitInsideStrategy(), 1000, 1000);
        ZoomState state = zoom.getZoomState();
        // fitted inside and centred: 1000x625 at y 187
        assertEquals(187, state.getPanY());
        PointF before = state.screenToContent(500, 500);
        zoom.zoomAt(2f, 500, 500);
        PointF after = state.screenToContent(500, 500);
        assertEquals(before.x, after.x, 1f);
        assertEquals(before.y, after.y, 1f);
        zoom.zoomAt(50f, 500, 500);
        assertEquals(10f, state.getScale(), 0.001f);
    }
}
