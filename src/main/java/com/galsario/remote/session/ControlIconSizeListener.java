/*
 * Keeps the icon's drop area in step with its container: every size change of the observed layout
 * is logged, and the new width and height become the drop background's boundary.
 */
package com.galsario.remote.session;

class ControlIconSizeListener implements SizeObserverableLinearLayout.SizeChangeListener {

    final ControlPanelIcon icon;

    ControlIconSizeListener(ControlPanelIcon icon) {
        this.icon = icon;
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        ControlPanelIcon.log.trace("ControlPanelIcon::SizeObserverableLinearLayout::onSizeChanged w:"+w+" h:"+ h +" oldw:"+oldw+" oldh:"  +oldh);
        icon.dropBackground.setBoundary(w,h);
    }
}
