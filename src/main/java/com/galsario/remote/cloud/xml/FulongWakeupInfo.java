/*
 * Maps three required child elements through Simple XML into a serializable value object.
 */
package com.galsario.remote.cloud.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class FulongWakeupInfo implements Serializable {
	/**
	 * Pins the serialized form so that stored instances stay readable.
	 */
	private static final long serialVersionUID = 1L;
	@Element(name = "vendor")
	private String vendor;
	@Element(name = "wakeup")
	private String wakeupRequest;
	@Element(name = "status")
	private String sessionStatus;

	public String getVendor() {
		return vendor;
	}

	public String getWakeup() {
		return wakeupRequest;
	}

	public String getStatus() {
		return sessionStatus;
	}

}
