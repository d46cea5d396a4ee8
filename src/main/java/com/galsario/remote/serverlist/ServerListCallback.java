package com.galsario.remote.serverlist;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.task.Task;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud.xml.FulongOptions;
import com.galsario.remote.policy.ProductPolicy;

import java.util.List;

/**
 * <code>ServerListCallback</code> is used to listen for the task finished event.
 */
class ServerListCallback implements Task.TaskListener {
    final ServerListProbe manager;
    final ServerListProbe.ProbeRequest probeContext;

    /**
     * The first state-8 status held back under the STB policy. It is never cleared, so later
     * state-8 reports repeat it.
     */
    private Task.TaskStatus pendingResult;

    /**
     * Instantiates <code>ServerListCallback</code>.
     *
     * @param manager the registered manager for this callback
     * @param ctx the probe request to report on
     */
    ServerListCallback(ServerListProbe manager, ServerListProbe.ProbeRequest ctx) {
        this.manager = manager;
        this.probeContext = ctx;
        this.pendingResult = null;
    }

    @Override
    public void onTaskState(final Task task, Task.TaskStatus status) {

        if (status != null) {
            // State 1 carries the registered servers and the groups in the status extras.
            if (status.taskState == 1) {
                List<ServerBean> registerServers = (List<ServerBean>) status.extraData.getSerializable("BUNDLE_KEY_SEVERS");
                List<ServerBean> directConnects = (List<ServerBean>) status.extraData.getSerializable("BUNDLE_KEY_GROUPS");

                // combine servers and groups
                if (registerServers != null) {
                    if (directConnects != null) {
                        // Groups are appended into the servers list taken from the extras.
                        registerServers.addAll(directConnects);
                    }

                    this.manager.handleServerList(registerServers);
                } else if (directConnects != null) {
                    this.manager.handleServerList(directConnects);
                }

                FulongOptions settings = CloudAccess.getInstance(manager.getContext()).getOptions();
                if (settings != null) {
                    // Relogin task 103 is started only when update policy is 1 and relogin is not
                    // 1.
                    if (1 == settings.getUpdatePolicy()
                            && 1 != settings.getRelogin()) {
                        Task t = this.manager.accountManager.execute(103, new Object[0]);
                        t.setListener(new ReloginCallback(this));
                        t.execute();
                    }
                }
            } else {
                // defer the first status with state 8 and report it on the next call
                if (ProductPolicy.PolicyProvider.isStb() && status.taskState == 8) {
                    if (pendingResult == null) {
                        pendingResult = status;
                        return;
                    } else {
                        // The second state-8 report sends the held status in place of the current
                        // one.
                        status = pendingResult;
                    }
                }

                // mark as changed
                this.manager.setChanged();
                this.manager.notifyObservers(status);
            }
        }

        // report the probe-over message with flag 2 for this request
        manager.handler.obtainMessage(0, 2, 0, probeContext).sendToTarget();

    }

    @Override
    public void onTaskDone(final Task task) {
    }
}
