package com.galsario.remote.cloud.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Error body of a failed call:
 * &lt;errors&gt;&lt;error&gt;text&lt;/error&gt;...&lt;flags&gt;&lt;flag name="..."/&gt;&lt;/flags&gt;&lt;/errors&gt;
 * Both parts are optional; an empty &lt;errors/&gt; gives no message.
 */
@Root(name = "errors")
public class FulongErrors {

	@ElementList(inline = true, entry = "error", required = false)
	private List<String> errors;

	@ElementList(name = "flags", required = false)
	private List<FulongFlag> flags;

	public List<String> getErrorMsg() {
		return errors;
	}

	public List<FulongFlag> getFullFlags() {
		return flags;
	}
}
