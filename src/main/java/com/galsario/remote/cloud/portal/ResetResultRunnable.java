/*
 * Finishes the reset screen with resetOK true only when the posted status has taskState 1; any
 * other state, such as 5 without SSO support, counts as not reset.
 */
package com.galsario.remote.cloud.portal;

import com.galsario.remote.task.Task;

class ResetResultRunnable implements Runnable {
    final ResetPwdActivity activity;
    final Task.TaskStatus response;

    ResetResultRunnable(ResetPwdActivity activity, Task.TaskStatus response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        activity.finishWithResult(1 == response.taskState ? true : false);
    }
}
