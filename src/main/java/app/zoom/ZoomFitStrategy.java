/*
 * Computes the initial scale and pan into a ZoomState; updateZoom calls it.
 */
package app.zoom;

public interface ZoomFitStrategy {
    void applyFit(ZoomState zoomState, int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight);
}
