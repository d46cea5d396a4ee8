package com.galsario.remote.cloud.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * &lt;security save_password="1"/&gt;; 1 (also when missing) allows saving passwords.
 */
@Root(name = "security")
public class FulongPolicySecurity {

	@Attribute(name = "save_password", required = false)
	private int save_password = 1;

	public int getPasswordFlag() {
		return save_password;
	}
}
