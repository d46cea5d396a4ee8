package com.galsario.remote.bean;

import java.io.Serializable;

/**
 * Snapshot of a ProgressState: its state constant, the session id it belongs to and an error code.
 */
public class SessionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int state;
	public double sessionId;
	public int errorCode;

	public SessionInfo(int state, double sessionId, int errorCode) {
		this.state = state;
		this.sessionId = sessionId;
		this.errorCode = errorCode;
	}
}
