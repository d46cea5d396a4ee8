/*
 * Wraps an optional info child inside a notification element.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * &lt;notification&gt;&lt;info text="..."/&gt;&lt;/notification&gt;
 */
@Root(name = "notification")
public class FulongNotification {

	@Element(name = "info", required = false)
	private FulongInfo info;

	/**
	 * Null when the notification has no info child.
	 */
	public FulongInfo getInfo() {
		return info;
	}
}
