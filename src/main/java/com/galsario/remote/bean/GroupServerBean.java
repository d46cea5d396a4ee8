/*
 * ServerBean for a group member. It adds a server id, group uid and group name, and it prefixes
 * them to the describe() output.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

public class GroupServerBean extends ServerBean {

	private long serverId;
	private String groupUid;
	private String groupName;

	public GroupServerBean() {
	}

	@Override
	public String getUid() {
		// An empty own uid falls back to groupUid, which can also be null. ServerBean.hasSameUid
		// calls this override, so members without an own uid are compared by group uid.
		String uid = super.getUid();
		if (TextUtils.isEmpty(uid)) {
			uid = this.groupUid;
		}
		return uid;
	}

	@Override
	public String describe() {
		StringBuffer buf = new StringBuffer();
		buf.append(" Id:" + this.serverId);
		buf.append(" Gid:" + this.groupUid);
		buf.append(" Name:" + "<" + this.groupName + ">");
		buf.append(super.describe());
		return buf.toString();
	}

	public String getGroupUid() {
		return groupUid;
	}

	public void setGroupUid(String groupUid) {
		this.groupUid = groupUid;
	}

	public void setGroupName(String name) {
		this.groupName = name;
	}
}
