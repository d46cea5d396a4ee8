package com.galsario.remote.cloud.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * &lt;team name="..." user_role="..." user_status="..." time_left="30"/&gt;
 */
@Root(name = "team")
public class FulongTeam implements Serializable {

	private static final long serialVersionUID = 1L;

	@Attribute(name = "name", required = false)
	private String name;

	@Attribute(name = "user_role", required = false)
	private String user_role;

	@Attribute(name = "user_status", required = false)
	private String user_status;

	@Attribute(name = "time_left", required = false)
	private String time_left;

	public String getName() {
		return name;
	}

	public String getUser_role() {
		return user_role;
	}

	public String getUser_status() {
		return user_status;
	}

	public String getTime_left() {
		return time_left;
	}
}
