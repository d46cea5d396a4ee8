/*
 * Sends one PromoCodeRequest2 built from the given PromoInfo, and finishes after its response with
 * no chaining of its own.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.bean.PromoInfo;
import com.galsario.remote.cloud.request.PromoCodeRequest2;
import com.galsario.remote.task.HttpTask;

public class ProfileTask extends HttpTask
{
	private PromoInfo				profile      = null;

	public ProfileTask (CloudAccess _session, int taskId, PromoInfo p)
	{
		super (_session, taskId);

		profile      = p;
		request      = new PromoCodeRequest2 (_session, profile);
	}
}
