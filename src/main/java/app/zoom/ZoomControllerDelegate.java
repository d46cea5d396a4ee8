/*
 * Forwards every overridden ZoomController call to a replaceable delegate. The superclass
 * constructor still runs and builds its own ZoomState with FitInsideStrategy, but the overridden
 * methods never consult it.
 */
package app.zoom;

import java.util.Observer;

public class ZoomControllerDelegate extends ZoomController {

    private ZoomController delegate;

    /**
     * The delegate must be non-null before any forwarded call, since none of them checks for null.
     */
    public ZoomControllerDelegate(ZoomController delegate) {
        setDelegate(delegate);
    }

    /**
     * Later calls go to the new controller; observers registered earlier stay on the old
     * controller's ZoomState, and no state is copied across.
     */
    public void setDelegate(ZoomController zoomController) {
        this.delegate = zoomController;
    }

    @Override
    public void setVideoSize(int width, int height) {
        delegate.setVideoSize(width, height);
    }

    @Override
    public int getMarginRight() {
        return delegate.getMarginRight();
    }

    @Override
    public int getMarginTop() {
        return delegate.getMarginTop();
    }

    @Override
    public ZoomState getZoomState() {
        return delegate.getZoomState();
    }

    @Override
    public void refresh() {
        delegate.refresh();
    }

    @Override
    public ZoomFitStrategy setStrategy(ZoomFitStrategy strategy) {
        return delegate.setStrategy(strategy);
    }

    @Override
    public int getMarginLeft() {
        return delegate.getMarginLeft();
    }

    @Override
    public void zoomAt(float scale, float x, float y) {
        delegate.zoomAt(scale, x, y);
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        delegate.setSurfaceSize(width, height);
    }

    @Override
    public void removeObserver(Observer observer) {

        delegate.removeObserver(observer);
    }

    @Override
    public void panBy(float deltaX, float deltaY) {
        delegate.panBy(deltaX, deltaY);
    }

    @Override
    public void setMarginBottom(int marginBottom) {
        delegate.setMarginBottom(marginBottom);
    }

    @Override
    public int getMarginBottom() {
        return delegate.getMarginBottom();
    }

    @Override
    public void addObserver(Observer observer) {
        delegate.addObserver(observer);
    }
}
