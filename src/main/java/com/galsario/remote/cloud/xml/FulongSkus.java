package com.galsario.remote.cloud.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * &lt;skus&gt;&lt;sku code="..." currency="USD" price="4.99"/&gt;...&lt;/skus&gt;
 */
@Root(name = "skus")
public class FulongSkus {

	@ElementList(inline = true, entry = "sku", required = false)
	private List<FulongSku> skus;

	/**
	 * Never null.
	 */
	public List<FulongSku> getSkuList() {
		return skus == null ? new ArrayList<FulongSku>() : skus;
	}
}
