package app.zoom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("ExtractMethodRecommender")
public class FitCropStrategy implements ZoomFitStrategy {

    private final Logger logger = LoggerFactory.getLogger("ST-Zoom");

    @Override
    public void applyFit(ZoomState zoomState, int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {

        // fill player view with the video without changing its original aspect ratio,
        // a user can pan (up | down | right | left) to view cropped areas of the video's content.
        // The minimum zoom ratio shows the full content and is used as the lower zoom limit
        float minBaseZoomRatio = Math.min((float) surfaceWidth / (float) videoWidth, (float) surfaceHeight / (float) videoHeight);

        float maxBaseZoomRatio = Math.max((float) surfaceWidth / (float) videoWidth, (float) surfaceHeight / (float) videoHeight);
        // Portrait and square surfaces take the larger ratio so the video fills the view. panY
        // aligns the video's bottom edge with the surface, and panX 0 aligns the left edges. For
        // example, surface 1080x1920 and video 1000x1000 give scale 1.92 and panY 0, and the 1920
        // width overflows by 840.
        int panY = surfaceHeight - (int)(maxBaseZoomRatio * videoHeight);
        int panX = 0;
        if ( surfaceWidth > surfaceHeight ) {
            // for horizontal view fit the whole video inside and center it
            maxBaseZoomRatio = Math.min((float) surfaceWidth / (float) videoWidth, (float) surfaceHeight / (float) videoHeight);
            panX = (surfaceWidth - (int)(maxBaseZoomRatio * videoWidth)) / 2;
            panY = (surfaceHeight - (int)(maxBaseZoomRatio * videoHeight)) / 2;
        }

        // The smaller ratio stays the lower zoom limit, so the whole video can still be zoomed out
        // into view.
        zoomState.setMinScale(minBaseZoomRatio);
        zoomState.setScale(maxBaseZoomRatio, true);
        zoomState.setPan(panX, panY, true );
    }
}
