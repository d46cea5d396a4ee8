/*
 * Rebuilds a DropBackground's allowed strip and puts the icon back at its saved horizontal
 * position. The strip spans the full width, is one icon high and sits bottomOffset pixels above
 * the bottom edge. For example, with a height of 800, an icon height of 60 and an offset of 100,
 * it runs from y 640 to y 700.
 */
package com.galsario.remote.session;

import android.content.SharedPreferences;
import android.graphics.Rect;

import com.galsario.remote.utils.AppConfig;

class DropBackgroundUpdater implements Runnable
{
	final ControlPanelIcon.DropBackground view;

	DropBackgroundUpdater(ControlPanelIcon.DropBackground view)
	{
		this.view = view;
	}

	@Override
	public void run() {
		// The region is replaced rather than merged, so an old strip never lingers after a size or
		// offset change.
		view.region.setEmpty();
		view.region.set(new Rect(0, view.getHeight()-view.iconHeight-view.controlPanel.bottomOffset, view.getWidth(), view.getHeight()-view.controlPanel.bottomOffset));
		ControlPanelIcon.log.trace("DropBackground::Runnable::run mRegion:"+view.region);
		
		// Without a listener the position is not restored, because nothing could receive it.
		if (view.listener != null) {
			final SharedPreferences pref = AppConfig.getPreferences(view.getContext());
			// A stored fraction of 1.0, also the default, places the icon at the right end of the
			// strip.
			float horizontalPosition = pref.getFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", 1.0f);
			float verticalPosition = pref.getFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", 1.0f);
			ControlPanelIcon.log.trace("DropBackground::Runnable::run factorX:"+horizontalPosition+" factorY:"+verticalPosition);
			// Turns the fraction back into a centre; with a width of 1000 and an icon width of
			// 100, 0.5 gives 0.5 * 900 + 50 = 500.
			int x = (int)(horizontalPosition * (view.getWidth() - view.iconWidth) + view.iconWidth/2);
			// The y centre sits at the view's bottom, and the snap step below lifts it into the
			// strip.
			int y = (int)((view.getHeight() - view.iconHeight) * 1.0f + view.iconHeight/2);
			final Rect rect = view.rectAt(x, y);
			view.region.offsetToNearest(rect);
			view.listener.onPositionChanged(rect.centerX(), rect.centerY());
		}
	}
}
