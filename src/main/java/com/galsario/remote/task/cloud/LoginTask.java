/*
 * Runs the login sequence as a chain of requests. It starts with a VerifyRequest, and onResponse
 * picks the next request from each response's request code. Every request uses a 60-second connect
 * timeout. Responses with request code 53 also update the stored password preferences through
 * applyPolicy. mapErrorCode overrides several HTTP codes with login-specific task codes.
 */
package com.galsario.remote.task.cloud;

import android.text.TextUtils;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.ApiResponse;
import com.galsario.remote.cloud.device.ActivateDeviceRequest;
import com.galsario.remote.cloud.device.GetPolicyRequest;
import com.galsario.remote.cloud.request.BeStatusRequest;
import com.galsario.remote.cloud.request.FeaturesRequest;
import com.galsario.remote.cloud.request.VerifyRequest;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.policy.StePolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.task.HttpTask;
import com.galsario.remote.utils.AppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginTask extends HttpTask
{
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Cloud");

	public LoginTask (CloudAccess session, int taskId)
	{
		super (session, taskId);

		request = new VerifyRequest (session);
        request.setConnectTimeout(60*1000);
	}

    /**
     * Casts the current policy to StePolicy, so any other policy type fails with
     * ClassCastException. When passwords may be saved, the temporary password is promoted only if
     * no enhanced one exists. Otherwise the enhanced password moves into AppConfig.cachedValue,
     * the preference is cleared, and stay-login is switched off.
     */
    private void applyPolicy()
    {
        LOGGER.debug("STLoginAgent::applyPolicy");
        StePolicy           mPolicy     = (StePolicy) ProductPolicy.PolicyProvider.getPolicy();

        AppPreferences  preferences = new AppPreferences(getSession().getContext());

        String  tempPwd     = preferences.getCloudTempPwd();
        String  enhancedPwd = preferences.getCloudPwdEnhanced();

        if( mPolicy.isSavePassword()) {
            if (TextUtils.isEmpty(enhancedPwd) && !TextUtils.isEmpty(tempPwd))
                preferences.setCloudPwdEnhanced(tempPwd);
        }
        else
        {
            if( !TextUtils.isEmpty(enhancedPwd)) {
                AppConfig.cachedValue = enhancedPwd;
                preferences.setCloudPwdEnhanced((String) null);
            }

            preferences.setStayLogin(false);
        }

    }

    @Override
    protected int mapErrorCode (int reqCode, int httpCode)
    {
        // Request code 51 bypasses the base mapping: 200 gives 18, 202 gives 17, and anything else
        // gives 19.
        if( 51 == reqCode) {
            if (200 == httpCode)
                return 18;
            else if (202 == httpCode)
                return 17;
            else
                return 19;
        }
        else {
            // The base mapping runs first and the switch then overrides it. For example, request 2
            // with HTTP 403 maps to 2 in the base and ends as 16, while 404 stays 2.
            int taskCode = super.mapErrorCode(reqCode, httpCode);

            switch (httpCode) {
                case 401:       // HTTP_UNAUTHORIZED
                    taskCode = 15;
                    break;

                case 403:       // HTTP_FORBIDDEN
                    taskCode = 16;
                    break;

                case 406:
                    taskCode = 20;
                    break;
            }
            return taskCode;
        }
    }

    @Override
    public void onResponse(ApiResponse.ResponseState result)
    {
        super.onResponse(result);
        if(result==null) return;

        switch (result.requestCode)
        {
            case 2:
                if( result.success)
                    request = new FeaturesRequest(getSession());
                else {
                    if( 500 == result.httpCode)
                        request = new BeStatusRequest(getSession());
                    else if( 423 == result.httpCode) {
                        // A 423 chains ActivateDeviceRequest only under the Ste policy with both
                        // data flow and OTP disabled; otherwise the task ends.
                        if (ProductPolicy.PolicyProvider.isSte() && !getSession().dataFlowEnabled && !getSession().otpEnabled)
                            request = new ActivateDeviceRequest(getSession());
                    }
                }
                break;
            case 10:
                if( ProductPolicy.PolicyProvider.isSte())
                    request = new GetPolicyRequest(getSession());
                break;
            case 53:
                applyPolicy();
                break;
        }

        // Applied after the switch so that every chained request gets the same 60-second timeout
        // as the first.
        if( request != null)
            request.setConnectTimeout(60*1000);
    }
}
