/*
 * License record for one feature, built from a FulongFeature's code, kind, purchasable flag and
 * remaining time. Each time the remaining time is set, timeBase is stamped with the current
 * wall-clock milliseconds, so the pair says when that value was received. hasTimeLeft treats a
 * missing time as not expired.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import com.galsario.remote.cloud.xml.FulongFeature;

import java.io.Serializable;

public class FeatureLicense implements Serializable {

	private String featureCode;
	private String kind;
	private String timeLeft;
	private boolean purchasable = true;
	private String account;
	private final int validDays = 30;

	private long timeBase;
	@SuppressWarnings("unused")
	private long lastCheck = -1;

	public FeatureLicense() {
	}

	public FeatureLicense(FulongFeature feature) {
		this.featureCode = feature.getCode();
		this.kind = feature.getKind();
		this.purchasable = feature.getPurchasable();
		this.setTimeLeft(feature.getTimeLeft());
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Every update resets timeBase, including the one the FulongFeature constructor makes.
	 */
	public void setTimeLeft(String timeLeft) {
		this.timeLeft = timeLeft;
		this.timeBase = System.currentTimeMillis();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(" Account:" + this.account);
		buf.append(" FeatureCode:" + this.featureCode);
		buf.append(" Kind:" + this.kind);
		buf.append(" TimeLeft:" + this.timeLeft);
		buf.append(" TimeBase:" + this.timeBase);
		return buf.toString();
	}

	public String getFeatureCode() {
		return this.featureCode;
	}

	/**
	 * A null or empty timeLeft counts as time left. Otherwise the text is parsed as a long: "0" or
	 * "-5" give false and "12" gives true. Text that does not parse throws NumberFormatException.
	 */
	public boolean hasTimeLeft() {
		if (!TextUtils.isEmpty(this.timeLeft)) {
			if (Long.valueOf(this.timeLeft) <= 0)
				return false;

		}
		return true;
	}

}
