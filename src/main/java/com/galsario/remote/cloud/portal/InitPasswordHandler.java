/*
 * Turns the result code in msg.what into a dialog, after closing dialog 0.
 */
package com.galsario.remote.cloud.portal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class InitPasswordHandler extends Handler {
	final InitPasswordActivity activity;
	InitPasswordHandler(InitPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Dialog 0 may not be showing; failures from dismissing or removing it are swallowed so
		// the result is still handled.
		try  {
			activity.dismissDialog(0);
			activity.removeDialog(0);
		} catch (Exception e) {}

		// When unusedFlag is set, the result is dropped once dialog 0 is closed.
		if (activity.unusedFlag) {
			return;
		}

		super.handleMessage(msg);
		switch(msg.what) {
		case 200:
		case 423:
			activity.showDialog(10);
			break;
		case -100:
		case -99:
		case -98:
			activity.showDialog(9);
			break;
		case 407:
			{
				Bundle b = new Bundle();
				b.putInt("TYPE", 7);
				activity.showDialog(17, b);
			}
			break;
		// Any code not listed, for example 401, shows dialog 1.
		default:
			activity.showDialog(1);
			break;
		}
	}
}
