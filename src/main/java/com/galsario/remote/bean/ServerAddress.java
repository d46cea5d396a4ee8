/*
 * Host and port pair, taken directly or from the Address and Port columns of a Cursor row. It can
 * become a minimal ServerBean or be compared with another address.
 */
package com.galsario.remote.bean;

import android.database.Cursor;

import java.io.Serializable;

public class ServerAddress implements Serializable {

	private String host;
	private int port;

	public ServerAddress(String host, int port) {

		this.host = host;
		this.port = port;
	}

	public ServerAddress(Cursor cursor) {
		this(cursor.getString(cursor.getColumnIndex("Address")), cursor
				.getInt(cursor.getColumnIndex("Port")));
	}

	public String getHost() {
		return this.host;
	}

	public int getPort() {
		return this.port;
	}

	public ServerBean toServerBean() {
		ServerBean srv = new ServerBean();
		// The host is trimmed only here. The ServerBean gets a trimmed address, while
		// isSameAddress compares hosts untrimmed, so " a" and "a" differ there.
		srv.setAddress(this.host.trim());
		srv.setPort(this.port);
		srv.setName("N/A");
		srv.setWorkType(1);
		return srv;
	}
	
	/**
	 * 
	 * @return true if this address is the same as the parameter address.
	 */
	public Boolean isSameAddress(ServerAddress srvAddr) {
		// The host comparison is exact and case-sensitive. A null srvAddr throws
		// NullPointerException.
		return this.host.equals(srvAddr.getHost()) &&	(this.port==srvAddr.getPort());
	}
}
