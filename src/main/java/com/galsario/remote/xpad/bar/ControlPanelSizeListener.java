/*
 * Keeps the control panel's drag boundary matched to the observed layout: each size change hands
 * the new width and height to the panel's drag target, and the old size is only logged.
 */
package com.galsario.remote.xpad.bar;

import com.galsario.remote.session.SizeObserverableLinearLayout;

class ControlPanelSizeListener implements SizeObserverableLinearLayout.SizeChangeListener
{
    final ProfileBarIcon controlPanel;

    ControlPanelSizeListener(ProfileBarIcon controlPanel)
    {
        this.controlPanel = controlPanel;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        ProfileBarIcon.log.trace("ProfileBarIcon::SizeObserverableLinearLayout::onSizeChanged w:"+w+" h:"+h+" oldw:"+oldw+" oldh:"+oldh);
        controlPanel.dragTarget.setBoundary(w, h);        
    }
};
