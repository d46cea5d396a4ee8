/*
 * Runs one draw(3) pass on the view's renderer and requests another render whenever draw returns
 * true.
 */
package com.galsario.remote.player;

class RenderRunnable implements Runnable {
    final DesktopGLView view;

    RenderRunnable(DesktopGLView view) { this.view = view; }

    @Override
    public void run() {
        if (view.renderer.draw(3))
            view.requestRender();
    }
}
