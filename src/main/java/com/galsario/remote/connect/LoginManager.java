/*
 * Holds the process-wide login session: one LoginManager owns one LoginSessionState, and its
 * public methods forward to that state's transition methods, which do the work on background
 * threads. LoginSessionState fills in the login, logout and cancel hooks. It runs CloudAccess task
 * 2, waits for its result and keeps the certificates, result code and first error message.
 * Observers hear of every status change, and the stored result code and message are cleared after
 * each notification.
 */
package com.galsario.remote.connect;

import android.content.Context;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.task.Task;
import com.galsario.remote.task.TaskWaiter;
import com.galsario.remote.connect.LoginState.LoginStatus;
import com.galsario.remote.utils.AppConfig;

public class LoginManager {

	private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
	private static LoginManager instance = null;

	private LoginSessionState state;
	private CloudAccess accountManager = null;

	/**
	 * Enterprise builds never need login. Otherwise login is needed while no manager exists,
	 * always in internal builds, and in all other cases whenever the status is not ST_LOGIN.
	 */
	public static synchronized boolean isLoginNeeded() {
		if (AppConfig.isEnterprise()) {
			return false;
		}

		if (instance == null) {
			return true;
		} else {
			if(AppConfig.isInternalBuild()) return true;
			return !instance.getState().isStatus(LoginStatus.ST_LOGIN);
		}
	}

	private LoginManager(Context context) {
		state = new LoginSessionState();
		accountManager = CloudAccess.getInstance(context);
	}

	public void cancelLogin() {
		state.cancel();
	}

	public void initLogin() {
		state.init();
	}

	public void login() {
		state.login();
	}

	public void logout() {
		state.logout();
	}

	public LoginState getState() {
		return state;
	}

	public void removeObserver(LoginObserver observer) {
		state.deleteObserver(observer);
	}

	public static synchronized LoginManager getInstance(Context context) {
		if (instance == null) {
			instance = new LoginManager(context);
		}
		return instance;
	}

	public abstract static class LoginObserver implements Observer {
		@Override
		public void update(Observable session, Object status) {
			// reset runs after the handler returns, so onStateChanged must read the result code
			// and error message before it returns.
			LoginSessionState loginState = (LoginSessionState) session;
			onStateChanged(loginState, (LoginStatus) status);
			loginState.reset();
		}

		protected abstract void onStateChanged(LoginSessionState state,
				LoginStatus status);
	}

	/**
	 * The new observer gets the current status at once through a direct call, so reset does not
	 * run for this first call.
	 */
	public void addObserver(LoginObserver observer) {
		state.addObserver(observer);
		observer.onStateChanged(state, state.getStatus());
	}

	public class LoginSessionState extends LoginState {

		private Task connection = null;
		private X509Certificate[] certificates;
		private int resultCode = 0;
		private String errorMessage = "";

		public X509Certificate[] getCertificates() {
			return certificates;
		}

		public int getResultCode() {
			return resultCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
		
		private void reset() {
			resultCode = 0;
			errorMessage = "";
		}

		@Override
		protected boolean onLogin() {
			LOG.trace("+");
			reset();

			connection = accountManager.execute(2);

			TaskWaiter waiter = new TaskWaiter(connection);
			// Blocks the login thread until the task reports. The certificates are read from the
			// task whether or not login succeeds.
			Task.TaskStatus result = waiter.waitResult();
			certificates = connection.getCertificates();
			
			resultCode = result.taskState;
			LOG.trace("response:{}", result);

			boolean success = false;
			// Only api 2 results look at taskState: states 1 and 8 succeed, 6 and 9 fail with no
			// message, and any other state fails with the first BUNDLE_KEY_ERRORS string as the
			// message. Api 10 and 53 results succeed whatever their state. Api 51 fails but keeps
			// the first error string.
			if (result.apiId == 2) {
				switch (result.taskState) {
				case 1:
				case 8:
					success = true;
					break;

				case 6:
				case 9:
					success = false;
					break;

				default:
					if(result.extraData!=null) {
						List<String> errors = (List<String>) result.extraData.getSerializable("BUNDLE_KEY_ERRORS");
						if(errors!=null) {
							errorMessage = errors.get(0);
						}
					}
				}
			}

			if (result.apiId == 10) {
				success = true;
			}
			
			if (result.apiId == 53) {
				success = true;
			}
			
			if(result.apiId == 51) {
				if(result.extraData!=null) {
					List<String> errors = (List<String>) result.extraData.getSerializable("BUNDLE_KEY_ERRORS");
					if(errors!=null) {
						errorMessage = errors.get(0);
					}
				}
			}
				
			LOG.trace("- success:{}", success);
			return success;
		}

		@Override
		protected boolean onLogout() {
			LOG.trace("+");

			// Cancels the last login task if one ran. It always reports true, so LogoutTask moves
			// to ST_LOGOUT.
			if (connection != null) {
				connection.cancel();
			}

			LOG.trace("-");
			return true;
		}

		@Override
		protected boolean onCancel() {
			LOG.trace("+");

			// Always reports true, so CancelTask moves the session to ST_LOGOUT after the task is
			// cancelled.
			if (connection != null) {
				connection.cancel();
			}

			LOG.trace("-");
			return true;
		}
	}
}
