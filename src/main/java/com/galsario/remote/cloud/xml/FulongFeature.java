/*
 * Maps a feature element's attributes through Simple XML and turns the optional purchasable text
 * into a boolean.
 */
package com.galsario.remote.cloud.xml;

import android.text.TextUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "feature")
public class FulongFeature {

	@Attribute
	protected String code;

	@Attribute
	protected String kind;

	@Attribute(required = false)
	protected String purchasable;

	@Attribute(required = false)
	protected String renewed_at;

	@Attribute
	protected String time_left;

	public String getCode() {
		return this.code;
	}

	public String getKind() {
		return this.kind;
	}

	public boolean getPurchasable() {
		// A missing or empty attribute counts as purchasable, and only "no" in any letter case
		// gives false.
		return TextUtils.isEmpty(purchasable) || !purchasable.equalsIgnoreCase("no");
	}

	public String getTimeLeft() {
		return this.time_left;
	}

}
