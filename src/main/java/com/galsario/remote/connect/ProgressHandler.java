/*
 * An Android Handler subclass that only adds the superclass constructors with and without a
 * callback.
 */
package com.galsario.remote.connect;

import android.os.Handler;

public class ProgressHandler extends Handler {
	public ProgressHandler(Callback callback) {
		super(callback);
	}

	public ProgressHandler() {
	}
}
