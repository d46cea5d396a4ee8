/*
 * Runs one account login as a ProgressState session. onStart reads the email and password from the
 * extras, asks CloudAccess for task 1 and runs it with this object as its listener. onTaskState
 * turns the task result into completed or error and keeps any error strings from the result
 * bundle. onStop hands cancelling the task and the return to idle to StopTask on a separate
 * thread.
 */
package com.galsario.remote.connect;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.task.Task;

public class AccountLoginState extends ProgressState implements Task.TaskListener {

    /**
     * One shared instance, created lazily by getInstance; only the context from the first call is
     * used.
     */
    private static AccountLoginState instance = null;
    Task connection = null;

    private CloudAccess accountManager = null;
    private List<String> errors = null;

    @Override
    protected void onStop() {
        super.onStop();

        // stop() calls onStop while it holds stateLock, so the cancel and the idle status run on
        // their own thread.
        StopTask task = new StopTask(this);
        new Thread(task).start();
    }
    
    public AccountLoginState(Context context) {
        accountManager = CloudAccess.getInstance(context);
    }

    public List<String> getErrors() {
        return errors;
    }
    
    public static synchronized AccountLoginState getInstance(Context context) {
        if (instance == null) {
            instance = new AccountLoginState(context);
        }
        
        return instance;
    }
    
    @Override
    protected void onStart(Bundle extras) {
        super.onStart(extras);
        // extras must be non-null, because a null Bundle throws here.
        String mEmail = extras.getString("Email");
        String mPassword = extras
                .getString("Password");
        connection = accountManager
                .execute(
                        1,
                        mEmail,
                        mPassword, mPassword);
        connection.setListener(this);
        connection.execute();        
    }

    @Override
    public void onTaskState(Task task, Task.TaskStatus result) {
        // Only taskState 1 counts as success. Any other value becomes STATE_ERROR with that value
        // as the error code, and notifyListener then stops the session.
        if (result.taskState == 1) {
            setStatus(AccountLoginState.STATE_COMPLETED, 0);
        } else {
            setStatus(AccountLoginState.STATE_ERROR, result.taskState);
        }

        Bundle extras = result.extraData;
        if (extras != null) {
            errors = (List<String>) extras.getSerializable("BUNDLE_KEY_ERRORS");
        }
    }

    @Override
    public void onTaskDone(Task task) {
    }
}
