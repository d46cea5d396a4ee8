/*
 * Turns login status changes from LoginManager into work for MainActivity, mostly by posting
 * runnables to the activity's UI handler. A switch handles the new status first. Then any status
 * other than ST_LOGIN posts a reset-and-refresh while a refresh is running. Last, the status is
 * stored in activity.loginState, and the next call compares against it.
 */
package com.galsario.remote;

import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.utils.NetworkUtils;

class ActivityStateHandler extends LoginManager.LoginObserver {

    final MainActivity activity;

    ActivityStateHandler(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    protected void onStateChanged(LoginManager.LoginSessionState state, LoginState.LoginStatus status)
    {
        MainActivity.logger.trace("state:{}", status);
        switch (status)
        {
            case ST_LOGIN:
                activity.cancelRefreshTimer();
                // loginState still holds the previous status here, so the success task is posted
                // only on a change into ST_LOGIN. Repeated ST_LOGIN reports post nothing.
                if (activity.loginState != status) {
                    activity.uiHandler.post(new LoginSuccessRunnable(this));
                }

                break;
            case ST_LOGOUT:
                // Only result code 2 can show a message, and only when there is an error text and
                // the network is connected. Any other logout code only reschedules a refresh, and
                // only if one is pending.
                if (2 ==  state.getResultCode()) {
                    String errorMessage = state.getErrorMessage();
                    if (errorMessage != null && NetworkUtils.isNetworkConnected(activity.getApplicationContext())) {
                        activity.uiHandler.post(new StringCallbackRunnable(this, errorMessage));
                    }
                } else {
                    if (activity.refreshPending) {
                        activity.scheduleRefresh(-1L);
                    }
                }
                break;
            case ST_UNKNOWN:
                activity.uiHandler.post(new RefreshRunnable(this));
                break;
            default:
                break;
        }
        // For example, ST_UNKNOWN during a refresh posts both a RefreshRunnable and this task,
        // while ST_LOGIN never reaches it.
        if (status != LoginState.LoginStatus.ST_LOGIN && activity.refreshing) {
            activity.uiHandler.post(new ResetAndRefreshRunnable(this));
        }
        activity.loginState = status;
    }
}
