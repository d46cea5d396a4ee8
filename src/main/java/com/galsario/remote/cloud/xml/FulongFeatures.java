/*
 * Binds a features element to a list of its feature children, read inline with no wrapper element.
 */
package com.galsario.remote.cloud.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * &lt;features&gt;&lt;feature code="xpad" kind="..." time_left="30"/&gt;...&lt;/features&gt;
 */
@Root(name = "features")
public class FulongFeatures {

	@ElementList(inline = true, entry = "feature", required = false)
	private List<FulongFeature> features;

	/**
	 * Returns null, not an empty list, when no feature appears.
	 */
	public List<FulongFeature> getFeatureList() {
		return features;
	}
}
