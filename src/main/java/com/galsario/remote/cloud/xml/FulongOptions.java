/*
 * Binds three integer attributes of an options element into primitive fields, so an absent
 * attribute cannot be told apart from an explicit 0.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * &lt;options relogin="0" fps="30" update_policy="0"/&gt;; a missing attribute reads as 0.
 */
@Root(name = "options")
public class FulongOptions {

	@Attribute(name = "relogin", required = false)
	private int relogin;

	@Attribute(name = "fps", required = false)
	private int fps;

	@Attribute(name = "update_policy", required = false)
	private int update_policy;

	public int getRelogin() {
		return relogin;
	}

	public int getFps() {
		return fps;
	}

	public int getUpdatePolicy() {
		return update_policy;
	}
}
