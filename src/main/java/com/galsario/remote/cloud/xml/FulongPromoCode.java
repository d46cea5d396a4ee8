/*
 * Binds a promocode element's code and until attributes as plain strings; neither is required, so
 * either may be null.
 */
package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * &lt;promocode code="..." until="..."/&gt;
 */
@Root(name = "promocode")
public class FulongPromoCode {

	@Attribute(name = "code", required = false)
	private String code;

	@Attribute(name = "until", required = false)
	private String until;

	public String getCode() {
		return code;
	}

	public String getUntil() {
		return until;
	}
}
