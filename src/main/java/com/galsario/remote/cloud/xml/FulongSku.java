/*
 * Maps an sku element's three required attributes through Simple XML and parses the price text
 * into a float.
 */
package com.galsario.remote.cloud.xml;

import android.text.TextUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "sku")	
public class FulongSku {

	@Attribute(name = "code")
	private String code;

	@Attribute(name = "currency")
	private String currency;

	@Attribute(name = "price")
	private String price;

	public String getCode() {
		return code;
	}

	public String getCurrency() {
		return currency;
	}

	public float getPrice() {
		// Text that is empty or cannot be parsed gives 0.0, so "4.99" returns 4.99f and "abc"
		// returns 0.0f.
		float fRet = 0.0f;
		if( !TextUtils.isEmpty(price)) {
			try {
				fRet = Float.parseFloat(price);
			} catch (Exception e) {
			}
		}
		return fRet;
	}
}
