/*
 * Scales the video by the smaller of the two surface-to-video ratios so it fits entirely, sets
 * that as both minimum and current scale, and centres it; a 1920x1080 video on a 1080x1920 surface
 * gets 0.5625 and panY (1920-607)/2 = 656.
 */
package app.zoom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class FitInsideStrategy implements ZoomFitStrategy {

    private final Logger logger = LoggerFactory.getLogger("ST-Zoom");

    @Override
    public void applyFit(ZoomState zoomState, int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {
        // default mode -> fit video inside player's view and center it. No overflow occurs.
        float minRatio = Math.min((float) surfaceWidth / (float) videoWidth, (float) surfaceHeight / (float) videoHeight);
        int panX = (surfaceWidth - (int)(minRatio * videoWidth)) / 2;
        int panY = (surfaceHeight - (int)(minRatio * videoHeight)) / 2;
        zoomState.setMinScale(minRatio);
        zoomState.setScale(minRatio, true);
        zoomState.setPan(panX, panY, true );
    }
}
