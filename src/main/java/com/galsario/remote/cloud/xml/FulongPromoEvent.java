package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of getPromoCode and usePromoCode:
 * &lt;event result="82000"&gt;&lt;promocode code="..." until="..."/&gt;&lt;message title="..." text="..."/&gt;&lt;/event&gt;
 * The message is required (callers read it); the promo code is not.
 */
@Root(name = "event")
public class FulongPromoEvent {

	@Attribute(name = "result")
	private String result;

	@Element(name = "promocode", required = false)
	private FulongPromoCode promoCode;

	@Element(name = "message")
	private FulongPromoMessage message;

	public String getResult() {
		return result;
	}

	public FulongPromoCode getPromoCode() {
		return promoCode;
	}

	public FulongPromoMessage getMessage() {
		return message;
	}
}
