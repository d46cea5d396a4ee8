/*
 * Session data record with plugin id, message type, hotspot coordinates, a size field and a
 * payload. All fields are @Keep and have no setters. getKey builds a hex key from plugin id and
 * message type alone.
 */
package com.galsario.remote.bean;

import android.support.annotation.Keep;

import com.galsario.remote.utils.ByteUtils;

import java.io.Serializable;

public class SessionDataBean implements Serializable {

	@Keep
	private int pluginId;
	@Keep
	private int msgType;
	@Keep
	private int hotspotx;
	@Keep
	private int hotspoty;
	/**
	 * Stored separately from data and never checked against data.length here.
	 */
	@Keep
	private int datasize;
	@Keep
	private byte[] data;

	public int getDatasize() {
		return this.datasize;
	}
	
	public String getKey() {
		return SessionDataBean.buildKey(this.pluginId, this.msgType);
	}

	public int getHotspotX() {
		return this.hotspotx;
	}

	public int getHotspotY() {
		return this.hotspoty;
	}

	public int getMsgType() {
		return this.msgType;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(" pluginId:" + pluginId);
		buf.append(" msgType:" + msgType);
		buf.append(" hotspotx:" + hotspotx);
		buf.append(" hotspoty:" + hotspoty);
		buf.append(" datasize:" + datasize);

		StringBuffer temp = new StringBuffer();
		temp.append("0x");
		try {
			// Null data fails inside the try and prints as 0x00; empty data prints as 0x.
			for (int i = 0; i < this.data.length; i++) {
				temp.append(String.format("%02X", this.data[i]));
			}
		} catch (Exception e) {
			temp.append("00");
		}

		buf.append(" data:" + temp.toString());

		return buf.toString();
	}

	/**
	 * Writes both ints through ByteUtils.intToBytes into 8 bytes and hex-encodes them. This layout
	 * differs from SessionCmdBean.buildKey, which uses shorts and adds wparam.
	 */
	public static String buildKey(int pluginId, int msgType) {

		byte[] buf = new byte[8];
		int offset = 0;

		byte[] tmp = ByteUtils.intToBytes(pluginId);
		for (int i = 0; i < tmp.length; i++) {
			buf[offset + i] = tmp[i];
		}

		offset += tmp.length;

		tmp = ByteUtils.intToBytes(msgType);

		for (int i = 0; i < tmp.length; i++) {
			buf[offset + i] = tmp[i];
		}

		return ByteUtils.bytesToHex(buf);
	}

}
