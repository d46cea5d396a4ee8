/*
 * Observer that finishes RemoteMorePreference when its IdleDetector reports TIMEOUT. A null state
 * or any other state is ignored, and the observable must be an IdleDetector because it is cast to
 * one.
 */
package com.galsario.remote.preference;

import com.galsario.remote.session.input.IdleDetector;
import com.galsario.remote.session.input.IdleDetector.IdleState;

import java.util.Observable;
import java.util.Observer;

class RemoteMoreStateObserver implements Observer {
	final RemoteMorePreference remoteMoreActivity;

	RemoteMoreStateObserver(RemoteMorePreference remoteMoreActivity) {
		this.remoteMoreActivity=remoteMoreActivity;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		IdleState state=((IdleDetector)observable).getState();
		
		if(state==null){
			return;
		}

		switch(state){
		case TIMEOUT:
			remoteMoreActivity.finish();
			break;
		}
	}
}
