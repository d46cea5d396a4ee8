/*
 * Binds an info element's optional text attribute, which stays null when the attribute is missing.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * &lt;info text="..."/&gt;
 */
@Root(name = "info")
public class FulongInfo {

	@Attribute(name = "text", required = false)
	private String text;

	public String getText() {
		return text;
	}
}
