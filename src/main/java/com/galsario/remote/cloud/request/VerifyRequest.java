/*
 * Logs a device in with a POST to "verify", using either the account password or a passcode plus
 * verify key. parseResponse writes the result into shared user and account state. For the STE
 * product it applies flags, a session password and a pinned host from a 200 or 202 reply;
 * otherwise it parses the user on 200. Error codes fill errors, 500 and 408 clear or reset the
 * stored user, and rejected logins pause two seconds before the base class runs.
 */
package com.galsario.remote.cloud.request;

import android.text.TextUtils;

import com.galsario.remote.cloud.portal.FulongUserHolder;
import com.galsario.remote.cloud.xml.FulongVerify;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.FulongXmlParser;
import com.galsario.remote.utils.NetworkUtils;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyRequest extends CloudRequest
{
	private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");

	public VerifyRequest(CloudAccess cloudAccess)
	{
		super(cloudAccess);

		requestCode = 2;
		setMethod(HttpMethod.POST);
		setPathSuffix("verify");
		setContentType("verify");
		setSucceeded(false);

		addFormParam("email", cloudAccess.getClientId());
		addFormParam("os", "2");
		addFormParam("dev_uuid", cloudAccess.getDeviceUuid());
		// A verify key means the login goes through a passcode instead of the account password
		if (TextUtils.isEmpty(cloudAccess.verifyKey)) {
			logger.trace("Use account pwd");
			addFormParam("password", cloudAccess.getSecret());
		} else {
			logger.trace("Use passcode");
			// In the passcode branch the session ID is sent under the field name "passcode".
			addFormParam("passcode", cloudAccess.getSessionId());
			addFormParam("verifykey", cloudAccess.verifyKey);
		}
		if (ProductPolicy.PolicyProvider.isSte()) {
			// Colons are stripped, so "aa:bb:cc:dd:ee:ff" is sent as "aabbccddeeff".
			String macAddr = NetworkUtils.getMacAddress(cloudAccess.getContext(), "00:00:00:00:00:00").replaceAll("[:]", "");
			if (!TextUtils.isEmpty(macAddr)) {
				addFormParam("mac_list", macAddr);
			}
		}

	}

	@Override
	public void parseResponse(InputStream responseBody, int ret)
	{
		if (ProductPolicy.PolicyProvider.isSte()) {
			// Only the STE path also accepts 202; the other path reads the body on 200 alone.
			if (200 == ret || 202 == ret) {
				FulongVerify dataModel = FulongXmlParser.parseVerify(responseBody);
				if (dataModel != null) {
					if (dataModel.getNotification() != null) {
						FulongUserHolder.updateNotification(dataModel.getNotification());
					}

					if (ProductPolicy.PolicyProvider.isSte()) {
						getCloudAccount().applyFlags(dataModel.getFullFlags());
						if (!TextUtils.isEmpty(dataModel.getSessionPassword())) {
							// An empty session password leaves the current secret in place.
							getCloudAccount().setSecret(dataModel.getSessionPassword());
						}
					}
					getCloudAccount().setPinnedHost(dataModel.getSCUUId());
				}
			}
		} else {
			if (200 == ret) {
				FulongXmlParser.parseUser(responseBody);
			}
		}

		// Eight codes fill errors. This set differs from the pause set below, which adds 407 and
		// leaves out 406, 417 and 423.
		if ((401 == ret) || (403 == ret)
				|| (404 == ret) || (422 == ret)
				|| (402 == ret) || (423 == ret) || (417 == ret) || (406 == ret)) {
			errors = FulongXmlParser.parseErrors(responseBody, getCloudAccount());
		}
		// A 500 clears the held user entirely, while a 408 only resets its state.
		if (500 == ret) {
			FulongUserHolder.clearUser();
		} else if (408 == ret) {
			FulongUserHolder.resetUserState();
		}

		// Slow down repeated attempts after a rejected login
		if ((401 == ret) || (403 == ret)
				|| (404 == ret) || (422 == ret)
				|| (407 == ret) || (402 == ret)) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		super.parseResponse(responseBody, ret);
	}

	@Override
	public boolean shouldRetry(int ret)
	{
		return false;
	}
}
