/*
 * Binds a message element's optional title and text attributes; each getter returns null when its
 * attribute is absent.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * &lt;message title="..." text="..."/&gt;
 */
@Root(name = "message")
public class FulongPromoMessage {

	@Attribute(name = "title", required = false)
	private String title;

	@Attribute(name = "text", required = false)
	private String text;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
