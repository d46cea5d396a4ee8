/*
 * Re-runs the reset screen's email check and send button update whenever it is executed.
 */
package com.galsario.remote.cloud.portal;

class ResetValidateRunnable  implements Runnable {
    final ResetPwdActivity activity;

    ResetValidateRunnable(ResetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateSendButton();
    }
}
