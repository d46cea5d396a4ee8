package com.galsario.remote.cloud.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * servers.xml:
 * &lt;streamers&gt;&lt;options relogin="0" fps="30" update_policy="0"/&gt;
 * &lt;server ...&gt;&lt;contact .../&gt;&lt;/server&gt;... &lt;group .../&gt;...&lt;/streamers&gt;
 */
@Root(name = "streamers")
public class FulongStreamers {

	@Element(name = "options", required = false)
	private FulongOptions options;

	@ElementList(inline = true, entry = "server", required = false)
	private List<FulongServer> servers;

	@ElementList(inline = true, entry = "group", required = false)
	private List<FulongGroup> groups;

	public FulongOptions getOptions() {
		return options;
	}

	/**
	 * Never null.
	 */
	public List<FulongServer> getServers() {
		return servers == null ? new ArrayList<FulongServer>() : servers;
	}

	public List<FulongGroup> getGroups() {
		return groups;
	}
}
