/*
 * Binds one flag element: its name and its optional text body.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Server flag, e.g. &lt;flag name="ONE_TIME_PASSWORD"/&gt; or &lt;flag name="VERIFY_KEY"&gt;key&lt;/flag&gt;.
 */
@Root(name = "flag")
public class FulongFlag {

	/**
	 * Required, so a flag without a name fails the whole read.
	 */
	@Attribute(name = "name")
	private String name;

	@Text(required = false)
	private String content;

	public String getFlag() {
		return name;
	}

	/**
	 * Null when the flag has no text, as with a self-closing flag.
	 */
	public String getFlagContent() {
		return content;
	}
}
