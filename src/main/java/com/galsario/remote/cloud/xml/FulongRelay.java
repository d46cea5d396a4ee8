/*
 * Maps a relay element's attributes through Simple XML; srskey and useapiaddr may be missing, and
 * toString prints every field for logging.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "relay")
public class FulongRelay {

	@Attribute
	private String ip_addr;

	@Attribute
	private String src_key;

	@Attribute(required = false)
	private String srskey;

	@Attribute
	private int port;

	@Attribute(required = false)
	private String useapiaddr;

	public String getIPAddr() {
		return ip_addr;
	}

	public String getSrcKey() {
		return src_key;
	}

	public String getSrsKey() {
		return srskey;
	}

	public int getPort() {
		return port;
	}

	public boolean useAPIAddr() {
		// True only for "1" in any letter case, so a missing attribute gives false.
		return (null != useapiaddr && "1".equalsIgnoreCase(useapiaddr));
	}

	@Override
	public String toString() {

		// Builds text like "<1a2b ip_addr:… src_key:… srs_key:… port:… use_api_addr:…>" with the
		// hash in hex; missing attributes print as null.
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("<");
		strbuf.append(Integer.toHexString(hashCode()));
		strbuf.append(" ip_addr:" + ip_addr);
		strbuf.append(" src_key:" + src_key);
		strbuf.append(" srs_key:" + srskey);
		strbuf.append(" port:" + port);
		strbuf.append(" use_api_addr:" + useapiaddr);
		strbuf.append(">");

		return strbuf.toString();
	}

}
