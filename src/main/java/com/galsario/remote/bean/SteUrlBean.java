package com.galsario.remote.bean;

import java.io.Serializable;

/**
 * Hand-over between the enterprise sign-in, activation and first-password screens (extra
 * "STE_URL_BEAN"): codes known so far and what the next screen does with them.
 */
public class SteUrlBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set when the flow started at the enterprise sign-in screen, which it then returns to.
	 */
	public boolean steLogin = false;

	private String activationCode;
	private String oneTimePassword;
	private String password;
	private boolean autoActivate = false;
	private boolean autoSubmit = false;

	public boolean isSteLogin() {
		return steLogin;
	}

	public void setSteLogin(boolean steLogin) {
		this.steLogin = steLogin;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public boolean shouldAutoActivate() {
		return autoActivate;
	}

	public String getOneTimePassword() {
		return oneTimePassword;
	}

	public void setOneTimePassword(String oneTimePassword) {
		this.oneTimePassword = oneTimePassword;
	}

	public String getPassword() {
		return password;
	}

	public boolean isAutoSubmit() {
		return autoSubmit;
	}

	public void setAutoSubmit(boolean autoSubmit) {
		this.autoSubmit = autoSubmit;
	}
}
