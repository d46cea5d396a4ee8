/*
 * Binds a relays element: an optional connect_pwd attribute plus relay children read inline into a
 * list.
 */
package com.galsario.remote.cloud.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * &lt;relays connect_pwd="..."&gt;&lt;relay ip_addr="..." src_key="..." port="443"/&gt;...&lt;/relays&gt;
 */
@Root(name = "relays")
public class FulongRelays {

	@Attribute(name = "connect_pwd", required = false)
	private String connect_pwd;

	@ElementList(inline = true, entry = "relay", required = false)
	private List<FulongRelay> relays;

	public String getConnectPWD() {
		return connect_pwd;
	}

	/**
	 * Null, not empty, when no relay child exists; unlike FulongServer.getContacts there is no
	 * fallback.
	 */
	public List<FulongRelay> getRelayList() {
		return relays;
	}
}
