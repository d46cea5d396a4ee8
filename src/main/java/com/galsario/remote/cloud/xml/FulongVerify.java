/*
 * Maps a user element through Simple XML. Only activated is a required attribute, and the flag
 * list and the notification element are optional. getFlags reduces the flag elements to their
 * strings.
 */
package com.galsario.remote.cloud.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "user")
public class FulongVerify {

	@Attribute
	protected String activated;

	@Attribute(required = false)
	protected String role;

	@Attribute(required = false)
	protected String sc_uuid;

	@Attribute(required = false)
	protected String update_policy;

	@Attribute(required = false)
	protected String upgrade_streamer;

	@Attribute(required = false)
	protected String sessionpwd;

	@Attribute(required = false)
	protected String relay_only;

	@ElementList(required = false)
	private List<FulongFlag> flags;

	@Element(name = "notification", required = false)
	private FulongNotification notification;

	/**
	 * Not mapped from XML; getFlags fills it.
	 */
	private List<String> mFlags;

	public String getUpdatePolicy() {
		return update_policy;
	}

	public String getUpgradeStreamer() {
		return upgrade_streamer;
	}

	public String getActivated() {
		return activated;
	}

	public String getRole() {
		return role;
	}

	public String getSCUUId() {
		return sc_uuid;
	}

	public String getSessionPassword() {
		return sessionpwd;
	}

	public String getRelayOnly() {
		return relay_only;
	}

	/**
	 * Returns null, not an empty list, when no flags were parsed.
	 */
	public List<String> getFlags() {
		if (null == flags || flags.size() <= 0) {
			return null;
		}
		// The same list object is reused and cleared on each call, so a list handed out earlier is
		// overwritten by the next call.
		if (null == mFlags) {
			mFlags = new ArrayList<String>();
		} else {
			mFlags.clear();
		}
		for (FulongFlag flag : flags) {
			mFlags.add(flag.getFlag());
		}
		return mFlags;
	}

	/**
	 * Returns the parsed flag objects as they are, which may be null.
	 */
	public List<FulongFlag> getFullFlags() {
		return flags;
	}

	public FulongNotification getNotification() {
		return this.notification;
	}

	public void setNotification(FulongNotification value) {
		this.notification = value;
	}
}
