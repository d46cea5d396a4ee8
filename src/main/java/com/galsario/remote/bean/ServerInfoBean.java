/*
 * Server details from a connection: port and result code, plus @Keep screen width, height, type, a
 * packed version and a unicode flag.
 */
package com.galsario.remote.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

public class ServerInfoBean implements Serializable {

	public int port;

	/** Result code of the native connect that filled this bean. */
	public int result;

	@Keep
	private int width = 0;
	@Keep
	private int height = 0;
	@Keep
	private int type = 0;
	@Keep
	private int version = 0;
	@Keep
	private boolean enableUnicode;
	
	public int getHeight() {
		return height;
	}
	
	public int getType() {
		return type;
	}
	
	public int getVersion() {
		return version;
	}

	public String getVersionString() {
		return ((version >> 24) & 0xFF)
		+ "."
		+ ((version >> 16) & 0xFF)
		+ "."
		+ ((version >> 8) & 0xFF)
		+ "."
		+ ((version >> 0) & 0xFF);
	}
	
	public int getWidth() {
		return width;
	}
}
