/*
 * Pins the activity to the orientation it currently shows and later releases it. lock combines the
 * configuration's orientation with the display rotation to choose a fixed requested orientation,
 * and unlock returns the choice to the system.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrientationHelper
{
	private static final Logger		log	= LoggerFactory.getLogger("ST-View");
	
	private final Activity			activity;
	private final int				landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	/**
	 * The reverse constants exist from API 9 onward, so older systems fall back to the plain
	 * landscape and portrait values.
	 */
	private final int				reverseLandscapeOrientation = Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; 
	private final int				portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private final int				reversePortraitOrientation = Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	public OrientationHelper(Activity activity) {
		this.activity = activity;
	}
	
	public void lock() {
		log.trace("OrientationHelper::lock");
		Configuration configuration = activity.getResources().getConfiguration();
		final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int screenOrientation;
		switch (configuration.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
			{
				// A landscape screen at rotation 0 or 90 is locked as normal landscape, and one at
				// 180 or 270 as reverse landscape.
				if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
					screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					log.trace("OrientationHelper::lock SCREEN_ORIENTATION_LANDSCAPE");
				} else {
					screenOrientation = reverseLandscapeOrientation;
					log.trace("OrientationHelper::lock SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
				}
				break;
			}
			case Configuration.ORIENTATION_PORTRAIT:
			{
				// A portrait screen at rotation 90 or 180 is locked as reverse portrait, and any
				// other rotation as normal portrait.
				if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
					screenOrientation = reversePortraitOrientation;
					log.trace("OrientationHelper::lock SCREEN_ORIENTATION_REVERSE_PORTRAIT");
				} else {
					screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					log.trace("OrientationHelper::lock SCREEN_ORIENTATION_PORTRAIT");
				}
				break;
			}
			default:
				// An orientation that is neither landscape nor portrait falls back to sensor
				// landscape, which still turns between both landscape directions.
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}	
		activity.setRequestedOrientation(screenOrientation);
	}
	
	public void unlock() {
		log.trace("OrientationHelper::unlock");
		// Unspecified hands the orientation choice back to the system, undoing lock.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}	
}
