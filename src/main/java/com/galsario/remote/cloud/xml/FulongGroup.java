/*
 * Binds a group element's attributes to strings; only id is required, so a group lacking it fails
 * to deserialize.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * &lt;group uuid="..." id="7" name="Team PCs" rdptype="0"/&gt;
 */
@Root(name = "group")
public class FulongGroup {

	@Attribute(name = "uuid", required = false)
	private String uuid;

	@Attribute(name = "id")
	private String id;

	@Attribute(name = "name", required = false)
	private String name;

	/**
	 * Kept as raw text, not parsed to a number; null when absent.
	 */
	@Attribute(name = "rdptype", required = false)
	private String rdptype;

	public String getUuid() {
		return uuid;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRdptype() {
		return rdptype;
	}
}
