/*
 * Task listener tied to a ServerListProbe whose state and completion callbacks both do nothing, so
 * every event from a task it is attached to is ignored.
 */
package com.galsario.remote.serverlist;

import com.galsario.remote.task.Task;

class ProbeCallbackAdapter implements Task.TaskListener {
    final ServerListProbe manager;

    ProbeCallbackAdapter(ServerListProbe manager) {
        this.manager = manager;
    }

    @Override
    public void onTaskState(final Task task, final Task.TaskStatus status) {
    }

    @Override
    public void onTaskDone(final Task task) {
    }

}
