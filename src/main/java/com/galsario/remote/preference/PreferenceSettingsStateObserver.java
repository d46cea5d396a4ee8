/*
 * Observer that finishes PreferenceSettings once its IdleDetector reports TIMEOUT; a null state or
 * any other state leaves the activity open. The observable is cast to IdleDetector, so this
 * observer may only be registered on one.
 */
package com.galsario.remote.preference;

import com.galsario.remote.session.input.IdleDetector;
import com.galsario.remote.session.input.IdleDetector.IdleState;

import java.util.Observable;
import java.util.Observer;

class PreferenceSettingsStateObserver implements Observer {
	final PreferenceSettings settingsActivity;

	PreferenceSettingsStateObserver(PreferenceSettings settingsActivity) {
		this.settingsActivity=settingsActivity;
	}

	@Override
	public void update(Observable observable, Object data) {
		IdleState state=((IdleDetector)observable).getState();
		
		PreferenceSettings.log.trace("state:{}", state);
		
		if(state==null){
			return;
		}
		
		switch(state){
		case TIMEOUT:
			settingsActivity.finish();
			break;
		}
	}
}
