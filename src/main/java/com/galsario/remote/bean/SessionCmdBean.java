/*
 * Session command record holding plugin id, message type, two int parameters and a byte payload.
 * setRes copies the payload into a fixed 52-byte buffer. getKey and buildKey turn plugin id,
 * message type and wparam into a hex lookup key, so commands with the same three values share a
 * key regardless of lparam or payload.
 */
package com.galsario.remote.bean;

import android.support.annotation.Keep;

import com.galsario.remote.utils.ByteUtils;

import java.io.Serializable;

public class SessionCmdBean implements Serializable {
	@Keep
	private short pluginId;
	@Keep
	private short msgType;
	@Keep
	private int wparam;
	@Keep
	private int lparam;
	@Keep
	private byte[] res = null;

	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}

	public void setPluginId(short pluginId) {
		this.pluginId = pluginId;
	}

	public byte[] getRes() {
		return this.res;
	}

	public int getWparam() {
		return this.wparam;
	}

	public String toString() {

		StringBuffer buf = new StringBuffer();
		buf.append(" pluginId:" + pluginId);
		buf.append(" msgType:" + msgType);
		buf.append(" wparam:" + wparam);
		buf.append(" lparam:" + lparam);

		StringBuffer temp = new StringBuffer();
		temp.append("0x");
		try {
			// A null res throws inside the try and prints as 0x00; an empty res prints as 0x.
			for (int i = 0; i < this.res.length; i++) {
				temp.append(String.format("%02X", res[i]));
			}
		} catch (Exception e) {
			temp.append("00");
		}

		buf.append(" res:" + temp.toString());

		return buf.toString();
	}

	public void setLparam(int lparam) {
		this.lparam = lparam;
	}
	
	public void setWparam(int wparam) {
		this.wparam = wparam;
	}
	
	/**
	 * Allocates 52 bytes on every call. Shorter input is zero-padded and longer input is cut off:
	 * 10 bytes give 10 copied bytes and 42 zeros. A null argument throws NullPointerException.
	 */
	public void setRes(byte[] res) {
		this.res = new byte[52];

		int max = Math.min(res.length, 52);
		for (int i = 0; i < max; i++) {
			this.res[i] = res[i];
		}
	}

	public int getLparam() {
		return this.lparam;
	}
	
	public String getKey() {
		return SessionCmdBean.buildKey(this.pluginId, this.msgType, this.wparam);
	}

	/**
	 * Places the ByteUtils.shortToBytes output for pluginId and msgType, then the intToBytes
	 * output for wparam, in one 8-byte buffer and hex-encodes it. The buffer fits 2 + 2 + 4 bytes,
	 * and the byte order comes from ByteUtils.
	 */
	public static String buildKey(short pluginId, short msgType, int wparam) {
		
		byte[] buf = new byte[8];
		int offset = 0;
		
		byte[] tmp = ByteUtils.shortToBytes(pluginId);
		for(int i=0; i < tmp.length; i++) {
			buf[offset + i] = tmp[i];
		}
		
		offset += tmp.length;
		
		tmp = ByteUtils.shortToBytes(msgType);
		
		for(int i=0; i < tmp.length; i++) {
			buf[offset + i] = tmp[i];
		}
		
		offset += tmp.length;

		tmp = ByteUtils.intToBytes(wparam);
		for(int i=0; i < tmp.length; i++) {
			buf[offset + i] = tmp[i];
		}
		
		return ByteUtils.bytesToHex(buf);
	}
}
