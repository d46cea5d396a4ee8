/*
 * Outcome of a promo event. The constructor copies the promo code and its until value when a code
 * is present, then the result code and the message title and text. It sets state to 1 and enables
 * the info only when the result matches successCode. isPromoError groups the result codes named
 * expired, limit reached, used, invalid, not applicable and unavailable.
 */
package com.galsario.remote.bean;

import com.galsario.remote.cloud.xml.FulongPromoCode;
import com.galsario.remote.cloud.xml.FulongPromoEvent;

import java.io.Serializable;

public class PromoInfo implements Serializable {

	public PromoInfo() {
		
	}


	public PromoInfo(FulongPromoEvent promoEvent) {

		this.state = 1;
		FulongPromoCode code = promoEvent.getPromoCode();
		if (code != null) {
			this.promoUntil = code.getUntil();
			this.promoCode = code.getCode();
		}

		this.result = promoEvent.getResult();
		this.title = promoEvent.getMessage().getTitle();
		this.text = promoEvent.getMessage().getText();
		// Enabled follows success only at construction; setEnabled can change it later.
		this.setEnabled(this.isSuccess());
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	private final String successCode = "82000";
	private boolean enabled = false;
	
	public String promoUntil;
	public String promoCode;
	public String result;
	public String title;
	public String text;
	public String tag;
	private final String alternateCode = "84044";
	private final String expiredCode = "84034";
	private final String limitReachedCode = "84161";
	private final String usedCode = "84162";
	private final String invalidCode = "85030";
	private final String notApplicableCode = "84036";
	private final String unavailableCode = "84042";

	public int state;

	public boolean isSuccess() {

		// The match ignores case, and a null result gives false.
		return successCode.equalsIgnoreCase(this.result);
	}
	
	public void setState(int s) {
		this.state = s;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public boolean isPromoError() {
		// alternateCode is not in this list, so that result counts neither as success nor as
		// error.
		return (expiredCode.equalsIgnoreCase(this.result) ||
				limitReachedCode.equalsIgnoreCase(this.result) ||
				usedCode.equalsIgnoreCase(this.result) ||
				invalidCode.equalsIgnoreCase(this.result) ||
				notApplicableCode.equalsIgnoreCase(this.result) ||
				unavailableCode.equalsIgnoreCase(this.result));
	}
	
}
