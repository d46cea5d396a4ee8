package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Verify answer outside STE: &lt;user activated="yes"&gt;&lt;notification&gt;...&lt;/notification&gt;&lt;/user&gt;;
 * only the notification is kept.
 */
@Root(name = "user")
public class FulongUser {

	@Element(name = "notification", required = false)
	private FulongNotification notification;

	public FulongUser() {
	}

	public FulongNotification getNotification() {
		return notification;
	}

	public void setNotification(FulongNotification notification) {
		this.notification = notification;
	}
}
