/*
 * Observable model of the video's zoom: a scale clamped to minScale..maxScale, and a pan offset
 * giving the screen position of the video's top-left corner. The pan is clamped so the scaled
 * video stays within the surface minus its margins, and screen position equals content times scale
 * plus pan. Setting the surface or video size reruns the fit strategy once all four sizes are
 * non-zero. setScale and setPan either notify at once or only mark the state changed for a later
 * notifyIfChanged.
 */
package app.zoom;

import android.graphics.PointF;

import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class ZoomState extends Observable {

    private final Logger logger = LoggerFactory.getLogger("ST-Zoom");
    private float maxScale = 10.0f;
    // Written by the fit strategy before it sets the scale, because setScale clamps against the
    // current value; changing it does not clamp the current scale again.
    private float minScale = 1.0f;
    private float scale = 1.0f;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private int panY = 0;
    private int panX = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    private int marginLeft = 0;
    private ZoomFitStrategy strategy;

    public ZoomState(ZoomFitStrategy strategy) {
        setStrategy(strategy);
    }

    public ZoomFitStrategy setStrategy(ZoomFitStrategy strategy) {
        ZoomFitStrategy previous = this.strategy;
        this.strategy = strategy;
        return previous;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updateZoom();
    }

    // Content edges themselves count as inside.
    public boolean isOutOfBounds(float x, float y) {
        PointF pointF = screenToContent(x, y);
        return (pointF.x < 0 || pointF.x > videoWidth) || (pointF.y < 0 || pointF.y > videoHeight);
    }

    public int getPanY() {
        return panY;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public float getScale() {
        return scale;
    }

    // Flushes changes marked by setScale or setPan calls made without notification.
    public void notifyIfChanged() {
        if ( hasChanged() ) {
            notifyObservers();
        }
    }

    /**
     * Check if requirements exists and fit video into player's view using the assigned {@link ZoomFitStrategy}.
     * Updates scale factor (zoom level) and the position (x,y coordinated) of the (pan) view content.
     */
    public void updateZoom() {
        // Skipped until all four sizes are known, which keeps the strategies' divisions by video
        // size away from zero.
        if ( surfaceWidth != 0 && surfaceHeight != 0 && videoWidth != 0 && videoHeight != 0 ) {

            strategy.applyFit(this, surfaceWidth, surfaceHeight, videoWidth, videoHeight);

            logger.info("Zoom initialize");
            logger.info("Surface:{}x{}", surfaceWidth, surfaceHeight);
            logger.info("Video:{}x{}", videoWidth, videoHeight);
            logger.info("Min ratio:{}, Max ratio:{}", minScale, maxScale);
            // Observers are notified after every fit, even when the strategy changed nothing.
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Adjusts the scale factor within the min/max limits and marks the state as changed.
     * Correct position of pan-ed view is not applied (recalculated).
     * @param scale requested scale factor
     * @param notifyObservers whether observers are notified when the scale changed
     * @return New scale factor
     */
    public float setScale(float scale, boolean notifyObservers) {
        float prevScale = this.scale;
        // Max is applied before min, so min wins if the two limits cross; with limits 0.5 and 10,
        // a request of 15 gives 10 and a request of 0.2 gives 0.5.
        this.scale = Math.min(this.maxScale, scale);
        this.scale = Math.max(this.minScale, this.scale);
        if ( prevScale != this.scale ) {
            setChanged();
            if ( notifyObservers ) {
                notifyObservers();
            }
        }
        return this.scale;
    }

    // Space between the scaled video's right edge and the surface's right edge; negative when the
    // video runs past it.
    public int getOverflowX() {
        return surfaceWidth - (int)(videoWidth * scale) - panX;
    }


    public PointF screenToContent(float x, float y) {
        return new PointF((x - panX) / scale, (y - panY) / scale);
    }

    public int getPanX() {
        return panX;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        updateZoom();
    }

    public void setPan(int x, int y, boolean notifyOnChange) {
        int surfaceWidth = this.surfaceWidth;
        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;
        // The pan may range between the margin-inset origin and the position that puts the video's
        // far edge on the margin-inset far edge.
        int scaledContentHeight = surfaceHeight - (int) (videoHeight * scale);
        int panMinX = 0 + this.marginLeft;
        int panMinY = 0 + this.marginTop;
        int panMaxX = surfaceWidth - (int) (videoWidth * scale) - this.marginRight;
        int panMaxY= scaledContentHeight - this.marginBottom;
        
        // Taking min and max makes the range valid either way: with no margins, a 500 px video on
        // a 1000 px surface allows 0..500, while a 2000 px video allows -1000..0, so no gap can
        // open.
        int granularMinX = Math.min(panMinX, panMaxX);
        int granularMaxX = Math.max(panMinX, panMaxX);
        int granularMinY = Math.min(panMinY, panMaxY);
        int granularMaxY = Math.max(panMinY, panMaxY);

        if ( x < granularMinX ) x = granularMinX;
        if ( x > granularMaxX ) x = granularMaxX;
        if ( y < granularMinY ) y = granularMinY;
        if ( y > granularMaxY ) y = granularMaxY;

        // Unchanged positions leave the changed flag alone, so no spurious notification follows.
        if ( this.panX != x || this.panY != y ) {
            this.panX = x;
            this.panY = y;
            setChanged();
            if ( notifyOnChange ) {
                notifyObservers();
            }
        }
    }

    // Clamps the current pan to the new margins, notifying if it moved.
    public void setMargins(int top, int right, int bottom, int left) {
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
        this.marginLeft = left;
        setPan(panX, panY, true);
    }

    public PointF contentToScreen(float x, float y) {
        return new PointF(x * scale + panX, y * scale + panY);
    }

    public int getOverflowY() {
        return surfaceHeight - (int)(videoHeight * scale) - panY;
    }

    public void setMinScale(float minRatio) {
        this.minScale = minRatio;
    }
}
