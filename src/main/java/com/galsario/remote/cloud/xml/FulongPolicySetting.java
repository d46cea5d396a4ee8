/*
 * Binds the framerate and session_idle attributes of a setting element into primitive ints, which
 * cannot distinguish an absent attribute from an explicit 0.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * &lt;setting framerate="24" session_idle="0"/&gt;; a missing attribute reads as 0.
 */
@Root(name = "setting")
public class FulongPolicySetting {

	@Attribute(name = "framerate", required = false)
	private int framerate;

	@Attribute(name = "session_idle", required = false)
	private int session_idle;

	public int getFrameRate() {
		return framerate;
	}

	public int getSessionIdle() {
		return session_idle;
	}
}
