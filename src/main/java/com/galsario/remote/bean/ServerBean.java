/*
 * Describes one remote server. The @Keep mac* fields hold its identity, addresses, keys, OS
 * credentials, connection flags and requested resolution. Java-only fields hold the typed address,
 * alias, remark, resolution key, touch mode and pinned flag. resolveIp derives macIP from the
 * typed address, and applyResolution derives the resolution size from resolutionKey; until
 * applyResolution runs, width and height stay 0. Online status for a non-group server lives in a
 * lazily created inner BEServerPack. hasSameUid, hasSameIp and hasSamePort are the matching tests,
 * and toString and describe produce log lines.
 */
package com.galsario.remote.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.EmailUtils;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class ServerBean implements Serializable, Cloneable {
 
	@Keep
	public int macServerType;
	@Keep
	private String macIP;
	@Keep
	private String macName;
	@Keep
	private byte[] macHWAddr;
	@Keep
	private String macUid;
	/**
	 * Stays -1 until setNetDevType is called.
	 */
	@Keep
	private int macNetDevType = -1;
	@Keep
	private byte[] macAuthKey;
	/**
	 * When true, isServerOnline reports online without reading serverPack.
	 */
	@Keep
	private boolean macIsGroup = false;
	@Keep
	private String macRelayKey;
	@Keep
	private byte[] macGroupKey;
	/**
	 * Separate from serverPack's status: isOnline reads this field, while isServerOnline reads the
	 * pack.
	 */
	@Keep
	private boolean macOnline;
	@Keep
	private String macOsAcct;
	@Keep
	private byte[] macPersonalCode;
	@Keep
	private String macOsPwd;
	@Keep
	private String macOsDomain;
	@Keep
	private int macPort;
	@Keep
	private String macSCUUid;
	@Keep
	private byte[] macHelloKey;
	@Keep
	private byte[] macProbeKey;
	@Keep
	private int macWorkType;
	@Keep
	private boolean macLanSSL = false;
	/**
	 * Bit flags, each tested by one of the isForceAuthFlag methods with mask 0x1, 0x4 or 0x8.
	 */
	@Keep
	private int macForceAuth;
	@Keep
	private int macRDPType = 0;
	/**
	 * Stays 0 until applyResolution fills it from resolutionKey.
	 */
	@Keep
	private int macResolutionWidth;
	@Keep
	private int macResolutionHeight;
	/**
	 * Filled by native code like the fields above; a positive value asks for a tap at the screen
	 * centre after the session resumes.
	 */
	@Keep
	private int macCenterClick;

	/**
	 * Created by the first setServerStatus call or supplied through setServerPack. While it is
	 * null, isServerOnline reads a non-group server as offline.
	 */
	private BEServerPack serverPack;
	private String alias;
	/**
	 * This default key matches no branch of applyResolution, so it yields 0 x 0.
	 */
	private String resolutionKey = "server_native";
	private com.galsario.remote.player.SessionEventHandler.TouchMode touchMode = com.galsario.remote.player.SessionEventHandler.TouchMode.UNDEFINED_MODE;

	/**
	 * The address as the user gave it, either a host name or an IP; resolveIp derives macIP from
	 * it.
	 */
	private String address;
	private String remark;

	private boolean pinned;

	public ServerBean() {
		this.macPort = 6783;
		this.macRDPType = 0;
	}

	public String getUid() {
		return macUid;
	}

	public int getWorkType() {
		return macWorkType;
	}

	public boolean isGroup() {
		return macIsGroup;
	}
	
	/**
	 * Each mask test is independent. For example, forceAuth 9 (binary 1001) makes flags one and
	 * eight true and flag four false.
	 */
	public boolean isForceAuthFlagEight() {
		return (getForceAuth() & 0x8) > 0;
	}

	public boolean isForceAuthFlagOne() {
		return (getForceAuth() & 0x1) > 0;
	}

    public boolean isForceAuthFlagFour() {
        return (getForceAuth() & 0x4) > 0;
    }


    /**
     * A shorter log line than toString, and the only one of the two that includes the OS account.
     */
    public String describe() {
		StringBuffer buf = new StringBuffer();
		buf.append("<");
		buf.append(Integer.toHexString(hashCode()));
		buf.append(" name:["
				+ this.macName
                + "]");
        buf.append(" addr:" + this.address);
        buf.append(" IP:["
				+ this.macIP
				+ ":"
				+ macPort
                + "]");
		buf.append(" isOnline:" + Boolean.toString(this.macOnline));
		buf.append(" workType:" + this.macWorkType);
		buf.append(" OsAcct:" + this.macOsAcct);
		buf.append(">");
		return buf.toString();
	}

	/**
	 * A null address leaves macIP untouched. A literal IP is stored as given; anything else goes
	 * to InetAddress.getByName, which may block on a DNS lookup and so belongs off the UI thread.
	 * A failed lookup stores 0.0.0.0. The resolved text still passes setIp's check, so macIP ends
	 * up null if EmailUtils.isIpAddress rejects it.
	 */
	public void resolveIp() {

		if (this.address == null)
			return;
		if (EmailUtils.isIpAddress(this.address.toString())) {
			this.setIp(this.address);
		} else {
			try {
				this.setIp(InetAddress.getByName(this.address).getHostAddress());
			} catch (UnknownHostException e) {
				this.setIp("0.0.0.0");
			}
		}
	}

	public void setAuthKey(byte[] buf) {
		this.macAuthKey = buf;
	}

	public void setGroupKey(byte[] buf) {
		this.macGroupKey = buf;
	}

	public void setName(String name) {
		this.macName = name;
	}

	/**
	 * Makes a shallow copy. The clone shares the byte arrays and serverPack with the original, so
	 * changing a key array, or setting the status once a pack exists, affects both. Since the
	 * class is Cloneable, super.clone does not throw here; the null return is only the catch path.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = (ServerBean) super.clone();// Object 中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {
		}
		return o;
	}

	public void setHelloKey(byte[] buf) {
		this.macHelloKey = buf;
	}

	public void setOsDomain(String domain) {
		this.macOsDomain = domain;
	}

	public byte[] getHwAddr() {
		return this.macHWAddr;
	}

	/**
	 * Formats each byte as two upper-case hex digits and a colon, blanks the last colon, then
	 * trims: {0x00, 0x1A, 0xFF} gives "00:1A:FF". A null array fails in the loop and an empty one
	 * fails at setCharAt(-1); both return "NULL".
	 */
	public String formatHwAddr() {
		StringBuffer buf = new StringBuffer();
		try {
			for(byte b : this.macHWAddr){
				buf.append(String.format("%02X:", b));
			}
			buf.setCharAt(buf.length() - 1, ' ');
		} catch (Exception e) {
			buf.append("NULL");
		}
		return buf.toString().trim();
	}

	public String getIp() {
		return this.macIP;
	}

	public void setRelayKey(String key) {
		this.macRelayKey = key;
	}

	public String getName() {
		return this.macName;
	}

	public void setScUuid(String scUuid) {
		this.macSCUUid = scUuid;
	}

	public boolean isOnline() {
		return this.macOnline;
	}

	public String getOsAcct() {
		return this.macOsAcct;
	}

	public String getOsDomain() {
		return this.macOsDomain;
	}

	public String getOsPwd() {
		return this.macOsPwd;
	}

	public byte[] getPersonalCode() {
		return this.macPersonalCode;
	}

	public int getPort() {
		return this.macPort;
	}

	public byte[] getProbeKey() {
		return this.macProbeKey;
	}

	public String getRemark() {
		return this.remark;
	}

	public int getRdpType() {
		return macRDPType;
	}

	public int getCenterClick() {
		return macCenterClick;
	}

	/**
	 * The fullest log line. It includes uid, relay key and the group, hello and probe keys in hex.
	 * A null hardware address shows as NULL through formatHwAddr.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<");
		buf.append(Integer.toHexString(hashCode()));
		buf.append(" name:["
				+ this.macName
                + "]");
		buf.append(" online:" + this.macOnline);
        buf.append(" addr:" + this.address);
        buf.append(" IP:" + this.macIP);
		buf.append(" HWAddr:["
				+ this.formatHwAddr()
                + "]");
		buf.append(" Port:" + this.macPort);
		buf.append(" UUID:" + this.macUid);
		buf.append(" SC_UUID:" + this.macSCUUid);
		buf.append(" relayKey:" + this.macRelayKey);
		buf.append(" netDevType:" + this.macNetDevType);
		buf.append(" workType:" + this.macWorkType);
		buf.append(" isGroup:" + this.macIsGroup);
        buf.append(" groupKey:" + AppConfig.toHex(this.macGroupKey));
		buf.append(" isSupportLanSSL:" + this.macLanSSL);
		buf.append(" serverType:" + this.macServerType);
        buf.append(" serverStatus:" + this.isServerOnline());
		buf.append(" resolution:" + this.resolutionKey);
		buf.append(" force_auth:" + this.macForceAuth);
		buf.append(" RDPType:" + this.macRDPType);
        buf.append(" helloKey:" + AppConfig.toHex(this.macHelloKey));
        buf.append(" probeKey:" + AppConfig.toHex(this.macProbeKey));
		buf.append(">");
		return buf.toString();
	}

    public String getAlias() {
        return this.alias;
    }

    public String getRelayKey() {
		return this.macRelayKey;
	}
	
	public String getResolutionKey() {
		return this.resolutionKey;
	}

	/**
	 * Groups always count as online. Other servers read serverPack, which reports offline until
	 * setServerStatus or setServerPack provides one.
	 */
	public boolean isServerOnline() {
		if (isGroup()) {
			return true;
		} else {
			if (this.serverPack == null) {
				return false;
			} else {
                return this.serverPack.macServerStatus;
            }
		}
	}

	public int getServerType() {
		return this.macServerType;
	}

	public SessionEventHandler.TouchMode getTouchMode() {
		return touchMode;
	}

	public void setGroup(boolean isGroup) {
		this.macIsGroup = isGroup;
	}

	/**
	 * Stores value only if EmailUtils.isIpAddress accepts it. Any other text, such as a host name,
	 * clears macIP to null instead of keeping the old value.
	 */
	public void setIp(String value) {

		if (value == null) {
			this.macIP = null;
			return;
		}
		if (EmailUtils.isIpAddress(value)) {
			this.macIP = value;
		} else {
			this.macIP = null;
		}
	}

	public void setHwAddr(byte[] addr) {
		this.macHWAddr = addr;
	}

	public void setOsAcct(String acct) {
		this.macOsAcct = acct;
	}

	public void setPersonalCode(byte[] buf) {
		this.macPersonalCode = buf;
	}

	public void setOsPwd(String pwd) {
		this.macOsPwd = pwd;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean isLanSsl() {
		return this.macLanSSL;
	}

	public void setResolutionKey(String key) {
		resolutionKey = key;
	}

	public int getNetDevType() {
		return macNetDevType;
	}

	public void setUid(String uid) {
		this.macUid = uid;
	}

	/**
	 * With relay true, any non-null string is stored unchecked. With relay false, it behaves like
	 * setIp.
	 */
	public void setIpWithCheck(String ip, boolean relay) {
		if (ip == null) {
			this.macIP = null;
			return;
		}
		if (relay) {
			this.macIP = ip;
		} else {
			if (EmailUtils.isIpAddress(ip)) {
				this.macIP = ip;
			} else {
				this.macIP = null;
			}
		}
	}

	public void setNetDevType(int type) {
		this.macNetDevType = type;
	}

	public void setPort(int port) {
		this.macPort = port;
	}

	public byte[] getGroupKey() {
		return this.macGroupKey;
	}

	public void setServerType(int type) {
		this.macServerType = type;
	}

	/**
	 * Synchronized so that two first calls cannot each create a pack and lose a status.
	 * setServerPack and isServerOnline are not synchronized.
	 */
	public synchronized void setServerStatus(boolean status) {
		if (this.serverPack == null) {
            this.serverPack = (BEServerPack) new BEServerPack();
        }
        this.serverPack.macServerStatus = status;
	}

	public void setOnline(boolean status) {
		this.macOnline = status;
	}

	public void setServerPack(BEServerPack serverPack) {
		this.serverPack = serverPack;
	}

	public void setRdpType(int type) {
		this.macRDPType = type;
	}

	public void setTouchMode(SessionEventHandler.TouchMode mode) {
		this.touchMode = mode;
	}

	public void setProbeKey(byte[] probeKey) {
		this.macProbeKey = probeKey;
	}

	public BEServerPack getServerPack() {
		return this.serverPack;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	
	public String getAddress() {
		return this.address;
	}
	
	/**
	 * 
	 * @return true if both of them have the same uid, false if either of them
	 * doesn't have uid.
	 */
	public boolean hasSameUid(ServerBean srv) {
		// Compares through getUid, so subclass overrides apply, and ignores case. If this side's
		// uid is null while srv's is set, the result is false.
		if ((srv == null) || TextUtils.isEmpty(srv.getUid())) {
			return false;
		}
		
		return srv.getUid().equalsIgnoreCase(this.getUid());
	}

	public void setLanSsl(boolean useSsl) {
		this.macLanSSL = useSsl;
	}
	
	public int getForceAuth() {
		return this.macForceAuth;
	}

	public void setForceAuth(int forceAuth) {
		this.macForceAuth = forceAuth;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setAddress(String address) {
		this.address=address;
	}

	/**
	 * Only bit 0 of flag matters: 1 or 3 enables LAN SSL, and 0 or 2 disables it.
	 */
	public void setLanSslFlag(int flag) {
		int tmp = flag & 1;
		if(1 == tmp) {
			macLanSSL = true;
		} else {
			macLanSSL = false;
		}
	}
	
	public void setWorkType(int workType) {
		macWorkType = workType;
	}

	/**
	 * Maps a "W_H" key to fixed pixel sizes. "client_native" uses this device's display with the
	 * longer side as width, so a 1080 x 2340 portrait screen gives 2340 x 1080; if reading the
	 * metrics throws, it falls back to 1024 x 768. Any other key, including the default
	 * "server_native" and null, gives 0 x 0.
	 */
	public void applyResolution() {

		if ("800_600".equals(resolutionKey)) {
			macResolutionWidth = 800;
			macResolutionHeight = 600;
		} else if ("1024_600".equals(resolutionKey)) {
			macResolutionWidth = 1024;
			macResolutionHeight = 600;
		} else if ("1024_768".equals(resolutionKey)) {
			macResolutionWidth = 1024;
			macResolutionHeight = 768;
		} else if ("1280_720".equals(resolutionKey)) {
			macResolutionWidth = 1280;
			macResolutionHeight = 720;
		} else if ("1280_768".equals(resolutionKey)) {
			macResolutionWidth = 1280;
			macResolutionHeight = 768;
		} else if ("1280_800".equals(resolutionKey)) {
			macResolutionWidth = 1280;
			macResolutionHeight = 800;
		} else if ("1366_768".equals(resolutionKey)) {
			macResolutionWidth = 1366;
			macResolutionHeight = 768;
		} else if ("1920_1080".equals(resolutionKey)) {
			macResolutionWidth = 1920;
			macResolutionHeight = 1080;
		} else if ("client_native".equals(resolutionKey)) {

			try {
				DisplayMetrics display = AppConfig.getDisplayMetrics();
                int width = Math.max(display.widthPixels, display.heightPixels);
                int height = Math.min(display.widthPixels, display.heightPixels);

                macResolutionWidth = width;
                macResolutionHeight = height;
			} catch (Exception e) {
                macResolutionWidth = 1024;
                macResolutionHeight = 768;
			}

		} else {
            macResolutionWidth = 0;
            macResolutionHeight = 0;
		}
	}
	
	/**
	 * 
	 * @return true if both of such 2 servers have the same Port
	 * false if either one of them has uninitialized port (i.e. Port==0) 
	 *  
	 */
	public boolean hasSamePort(ServerBean srv) {
		// A port of 0 on either side gives false. srv's port is checked directly, and a 0 on this
		// side then fails the equality test.
		if ((srv == null) || (srv.getPort() == 0) || (srv.getPort() != this.getPort())) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @return true if both of such 2 servers have the same Ip
	 * false if either one of them has uninitialized Ip
	 *  
	 */
	
	public boolean hasSameIp(ServerBean srv) {
		// Only srv's IP is checked for emptiness. If this side's IP is null, equals returns false.
		if ((srv == null) || TextUtils.isEmpty(srv.getIp())) {
			return false;
		}
		return srv.getIp().equals(this.getIp());
	}
	
	/**
	 * This is an inner class, so each pack holds a reference to the ServerBean that created it,
	 * and serializing a pack also serializes that bean.
	 */
	@Keep
	public class BEServerPack implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean macServerStatus = false;
	}
}
