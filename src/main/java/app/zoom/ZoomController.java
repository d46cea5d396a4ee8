/*
 * Entry point for zoom and pan requests on a ZoomState it creates with a fit strategy,
 * FitInsideStrategy by default. Size, strategy, margin and observer calls are forwarded to that
 * state, and zoomAt and panBy do nothing when their enable flags are false.
 */
package app.zoom;

import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class ZoomController {
    private final ZoomState zoomState;
    private final Logger logger = LoggerFactory.getLogger("ST-Zoom");
    private boolean zoomEnabled = true;
    private boolean panEnabled = true;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int marginLeft;

    public ZoomController() {
        this( new FitInsideStrategy());
    }

    public ZoomFitStrategy setStrategy(ZoomFitStrategy strategy) {
        return zoomState.setStrategy(strategy);
    }


    public void setVideoSize(int width, int height ) {
        zoomState.setVideoSize(width, height);
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public ZoomState getZoomState() {
        return zoomState;
    }

    public void refresh() {
        zoomState.updateZoom();
    }

    public ZoomController(ZoomFitStrategy initialStrategy) {
        this.zoomState = new ZoomState(initialStrategy);
        logger.info("Zoom Controller initialize");
        logger.info("Zooming:{}, Panning:{}", zoomEnabled?"ENABLED":"DISABLED", !panEnabled?"DISABLED":"ENABLED");
    }

    public void setSurfaceSize(int width, int height) {
        zoomState.setSurfaceSize(width, height);
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    /**
     * Zooms while keeping the screen point (x, y) over the same content. It uses the clamped scale
     * actually set, and moves the pan by (new - old) / old times the distance from the pan to the
     * point. Going from scale 1 to 2 at x = 100 with panX 0 makes panX -100, so content x 100
     * stays at screen 100 before setPan's clamping. Scale and pan are only marked changed, so
     * observers get one notification at the end.
     */
    public void zoomAt(float newScale, float x, float y) {
        if ( !zoomEnabled ) return;
        float oldScale = zoomState.getScale();
        float zoomScale = zoomState.setScale(newScale, false) - oldScale;
        float deltaX = zoomScale / oldScale * (zoomState.getPanX() - x);
        float deltaY = zoomScale / oldScale * (zoomState.getPanY() - y);
        if (deltaX != 0 || deltaY != 0) {
            int panX = zoomState.getPanX() + (int) deltaX;
            int panY = zoomState.getPanY() + (int) deltaY;
            zoomState.setPan(panX, panY, false );
        }
        zoomState.notifyIfChanged();
    }

    public void removeObserver(Observer observer) {

        zoomState.deleteObserver(observer);
    }

    /**
     * Deltas are truncated to int, so moves under one pixel are dropped rather than accumulated;
     * setPan then clamps the result and notifies.
     */
    public void panBy(float deltaX, float deltaY) {

        if ( !panEnabled ) return;

        if (deltaX != 0 || deltaY != 0) {
            int panX = zoomState.getPanX() + (int) deltaX;
            int panY = zoomState.getPanY() + (int) deltaY;
            zoomState.setPan(panX, panY, true );
        }
    }

    /**
     * Pushes all four stored margins so ZoomState clamps the pan again.
     */
    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        zoomState.setMargins(marginTop, marginRight, marginBottom, marginLeft);
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void addObserver(Observer observer) {
        zoomState.addObserver(observer);
    }


}
