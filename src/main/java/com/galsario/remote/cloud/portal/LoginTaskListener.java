/*
 * Records a task's API status and error text on STELoginActivity and always posts message 5 to its
 * handler. For a status of 400 or above, 401 keeps the server's first error unless it is empty,
 * 403 and 404 get fixed texts, and any other code keeps the server text. An empty text at the end
 * falls back to the generic title. Below 400, errorMessage keeps whatever value it had before.
 */
package com.galsario.remote.cloud.portal;

import android.os.Message;
import android.text.TextUtils;

import com.galsario.remote.task.Task;
import com.galsario.remote.utils.AppConfig;

import jp.co.soliton.securedesktop.client.R;

class LoginTaskListener implements Task.TaskListener {

    final STELoginActivity activity;

    LoginTaskListener(STELoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onTaskState(Task task, Task.TaskStatus state) {
        STELoginActivity.log.trace("state:{}, apiState:{}", state.taskState, state.apiState);

        activity.errorCode = state.apiState;
        if (state.apiState >= 400) {
            activity.errorMessage = AppConfig.getFirstError(state);
            switch (state.apiState) {
                case 401:
                    if (TextUtils.isEmpty(activity.errorMessage)) {
                        activity.errorMessage = activity.getString(R.string.activate_diag_invalid_code_text);
                    }
                    break;
                case 403:
                    activity.errorMessage = activity.getString(R.string.oobe_login_diag_account_disabled);
                    break;
                case 404:
                    activity.errorMessage = activity.getString(R.string.oobe_login_diag_account_not_existed);
                    break;
            }
            // For example, a 500 with no server error text ends with the generic error title.
            if (TextUtils.isEmpty(activity.errorMessage)) {
                activity.errorMessage = activity.getString(R.string.activate_diag_err_title);
            }
        }

        Message msg = activity.mHandler.obtainMessage(5);
        activity.mHandler.sendMessage(msg);
    }

    @Override
    public void onTaskDone(Task task) {
    }
}
