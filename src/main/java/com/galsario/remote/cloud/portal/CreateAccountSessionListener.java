/*
 * Forwards session status changes to the activity's handler as message 4, so they are handled on
 * the handler's thread rather than on the caller's.
 */
package com.galsario.remote.cloud.portal;

import android.os.Bundle;
import android.os.Message;

import com.galsario.remote.bean.SessionInfo;
import com.galsario.remote.connect.ProgressState;

class CreateAccountSessionListener implements ProgressState.StateListener {
	final CreateAccountActivity activity;
	CreateAccountSessionListener(CreateAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(SessionInfo status) {
		// obtainMessage takes a pooled Message already targeted at this handler, with what set to
		// 4.
		Message msg = activity.handler.obtainMessage(4);
		Bundle bundle = new Bundle();
		// The canonical class name is the key CreateAccountHandler reads the SessionInfo back
		// with.
		bundle.putSerializable(SessionInfo.class.getCanonicalName(), status);
		msg.setData(bundle);
		activity.handler.sendMessage(msg);
	}
}
