/*
 * Maps a policy element through Simple XML; both child elements are optional, and each getter
 * falls back to a default when its child is absent.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "policy")
public class FulongPolicy {

	@Attribute
	protected String name;

	@Attribute
	protected String version;

	@Element(required = false)
	protected FulongPolicySetting setting;
	
	@Element(required = false)
	protected FulongPolicySecurity security;

	public String getVersion() {
		return version;
	}

	public int getFrameRate() {
		// Without a setting element, both frame rate and session idle come back as 0.
		return setting == null ? 0 : setting.getFrameRate();
	}
	
	public int getSavePassword() {
		// The default is 1, which StePolicy.applyPolicy reads as saving the password being
		// allowed.
		return security == null ? 1 : security.getPasswordFlag();
	}

	public int getSessionIdle() {
		return setting == null ? 0 : setting.getSessionIdle();
	}
}
