/*
 * Sends a single PromoCodeRequest with the given promo type and code, and finishes after its
 * response using HttpTask's default handling.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.request.PromoCodeRequest;
import com.galsario.remote.task.HttpTask;

public class DeviceTask extends HttpTask
{
	private int						promoType      = 0;
	private String					promoCode      = null;

	public DeviceTask (CloudAccess _session, int taskId, int pType, String pCode)
	{
		super (_session, taskId);

		promoType    = pType;
		promoCode    = pCode;
		request      = new PromoCodeRequest (_session, promoType, promoCode);
	}
}
