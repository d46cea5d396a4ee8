/*
 * Builds a concrete Task from a numeric id and a loose argument array. Ids 1 to 14 give cloud
 * HttpTask subclasses, and ids 100 to 104 give connection tasks from the session package. Each
 * task receives the factory's CloudAccess and its own id. Callers must pass arguments in the exact
 * order and types each case casts to, because nothing is validated. An unknown id is logged and
 * gives null.
 */
package com.galsario.remote.task;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.bean.PromoInfo;
import com.galsario.remote.session.task.DirectConnection;
import com.galsario.remote.session.task.KeyConnection;
import com.galsario.remote.session.task.PasswordAuthConnection;
import com.galsario.remote.session.task.ProxyAuthConnection;
import com.galsario.remote.session.task.TokenConnection;
import com.galsario.remote.task.cloud.AccountTask;
import com.galsario.remote.task.cloud.DeviceTask;
import com.galsario.remote.task.cloud.FallbackTask;
import com.galsario.remote.task.cloud.LoginTask;
import com.galsario.remote.task.cloud.LogoutTask;
import com.galsario.remote.task.cloud.NameTask;
import com.galsario.remote.task.cloud.ProfileTask;
import com.galsario.remote.task.cloud.ProgressTask;
import com.galsario.remote.task.cloud.RelaysTask;
import com.galsario.remote.task.cloud.ServerTask;
import com.galsario.remote.task.cloud.TagsTask;
import com.galsario.remote.task.cloud.TokenTask;
import com.galsario.remote.task.cloud.VerifyTask;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudTaskFactory extends TaskFactory
{
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Cloud");

	/**
	 * Shared by every task this factory creates; it is set once in the constructor.
	 */
	private CloudAccess                                    session         = null;

	public CloudTaskFactory (CloudAccess session)
	{
		this.session = session;
	}

	/**
	 * A wrong argument type fails with ClassCastException, and too few arguments fail with
	 * ArrayIndexOutOfBoundsException. Both are thrown here rather than returned as null.
	 */
	@Override
	public Task createTask (int id, Object... args)
	{
		Task		task  = null;

		switch (id) {

		// Expects the user name, the password and the confirmation, in that order.
		case 1:
			task = new AccountTask (session, id, (String) args [0], (String) args [1],
									(String) args [2]);
			break;

		case 2:
			task = new LoginTask (session, id);
			break;

		case 3:
			task = new FallbackTask (session, id);
			break;

		case 4:
			task = new RelaysTask (session, id, (String) args [0]);
			break;

		case 5:
			task = new LogoutTask (session, id);
			break;

		case 6:
			task = new TagsTask (session, id, (List) args [0]);
			break;

		// Id 7 is accepted but builds nothing, so the caller receives null without the error log
		// that the default case writes.
		case 7:
			break;

		case 8:
			task = new TokenTask (session, id, (String) args [0]);
			break;

		case 9:
			task = new ServerTask (session, id, (String) args [0]);
			break;

		case 10:
			task = new DeviceTask (session, id, (Integer) args [0], (String) args [1]);
			break;

		case 11:
			task = new ProfileTask (session, id, (PromoInfo) args [0]);
			break;

		case 12:
			// The argument order is listener, then password, then user name, matching the
			// ProgressTask constructor.
			task = new ProgressTask (session, id, (ProgressTask.ProgressListener) args [0],
									 (String) args [1], (String) args [2]);
			break;

		case 13:
			task = new NameTask (session, id, (String) args [0]);
			break;

		case 14:
			task = new VerifyTask (session, id);
			break;


		case 100:
			task = new TokenConnection (session, id, (String) args [0]);
			break;

		case 101:
			task = new PasswordAuthConnection (session, id, (String) args [0], (String) args [1],
											   (String) args [2]);
			break;

		case 102:
			task = new ProxyAuthConnection (session, id, (String) args [0], (String) args [1],
											(String) args [2]);
			break;

		case 103:
			task = new DirectConnection (session, id);
			break;

		case 104:
			task = new KeyConnection (session, id, (String) args [0]);
			break;

		default:
		    LOGGER.error("FulongTaskFactory::createTask invalid task id");
			break;
		}

		return task;
	}
}
