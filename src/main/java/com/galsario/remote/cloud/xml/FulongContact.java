/*
 * Maps a contact element's attributes through Simple XML, where name, kind and port are required
 * and the rest may be missing. getMacAddr turns the optional MAC text into bytes, or into six zero
 * bytes when it cannot.
 */
package com.galsario.remote.cloud.xml;

import android.text.TextUtils;

import com.galsario.remote.utils.ByteUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class FulongContact {
	@Attribute
	private String name;

	@Attribute(required = false)
	private String key;

	@Attribute(required = false)
	private String addr;

	@Attribute(required = false)
	private String macaddr;
	
	@Attribute(required = false)
	private String fqdn;

	@Attribute(required = false)
	private String useapiaddr;

	@Attribute
	private String kind;

	@Attribute
	private int port;

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public String getAddr() {
		return addr;
	}

	public String getFqdn(){
		return fqdn;
	}
	
	/**
	 * True only for the value "1" in any letter case, so a missing attribute gives false.
	 */
	public boolean useAPIAddr() {
		return (null != useapiaddr && "1".equalsIgnoreCase(useapiaddr));
	}

	public byte[] getMacAddr() {
		byte[] mac = null;
		if (!TextUtils.isEmpty(macaddr)) {
			try{
				// Splits on colons or spaces and joins the pieces back into macaddr, so
				// "00:11:22:33:44:55" becomes "001122334455" and later calls see the joined form.
				String[] seperate = macaddr.split(":| ");
				if(seperate != null && seperate.length > 0){
					for(int i = 0 ; i < seperate.length ; i++){
						if(i == 0)
							macaddr = seperate[i];
						else
							macaddr += seperate[i];
					}
				}
				mac = ByteUtils.hexToBytes(macaddr);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Empty text, a thrown exception or a null result all end here with six zero bytes.
		if (null == mac) {
			return new byte[6];
		}
		return mac;
	}

	public String getKind() {
		return kind;
	}

	public int getPort() {
		return port;
	}
}
