/*
 * Binds one server element: attributes to fields and inline contact children to a list. Primitive
 * fields fall back to false or 0 when an attribute is absent; strings fall back to null.
 */
package com.galsario.remote.cloud.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A computer of the account (in servers.xml, and alone as group/&lt;id&gt;.xml):
 * &lt;server name="PC" uid="..." online="true" os="1" rdptype="0" force_auth="0" capability="0"
 * srskey="0a1b..." public_ip="..." public_port="0"&gt;&lt;contact .../&gt;...&lt;/server&gt;
 * Only name and uid are required; rdptype is numeric text.
 */
@Root(name = "server")
public class FulongServer {

	/**
	 * Required together with uid; a server missing either makes the read fail.
	 */
	@Attribute(name = "name")
	private String name;

	@Attribute(name = "uid")
	private String uid;

	/**
	 * Parsed as a boolean; absent means false, so a server without this attribute looks offline
	 * through getStatus.
	 */
	@Attribute(name = "online", required = false)
	private boolean online;

	@Attribute(name = "os", required = false)
	private int os;

	/**
	 * Kept as a String although the other numeric attributes are ints; null when absent.
	 */
	@Attribute(name = "rdptype", required = false)
	private String rdptype;

	@Attribute(name = "force_auth", required = false)
	private int force_auth;

	@Attribute(name = "capability", required = false)
	private int capability;

	@Attribute(name = "srskey", required = false)
	private String srskey;

	@Attribute(name = "public_ip", required = false)
	private String public_ip;

	@Attribute(name = "public_port", required = false)
	private int public_port;

	@ElementList(inline = true, entry = "contact", required = false)
	private List<FulongContact> contacts;

	public String getName() {
		return name;
	}

	public String getUid() {
		return uid;
	}

	public boolean getStatus() {
		return online;
	}

	public int getOs() {
		return os;
	}

	public String getRdpType() {
		return rdptype;
	}

	public int getForceAuth() {
		return force_auth;
	}

	public int getCapability() {
		return capability;
	}

	public String getSRSKey() {
		return srskey;
	}

	public String getPublicIp() {
		return public_ip;
	}

	public int getPublicPort() {
		return public_port;
	}

	/**
	 * Never null.
	 */
	public List<FulongContact> getContacts() {
		// Substitutes a new empty list when no contact was read; the field stays null, so items
		// added to that list are lost.
		return contacts == null ? new ArrayList<FulongContact>() : contacts;
	}
}
