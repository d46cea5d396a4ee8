package com.galsario.remote.serverlist;

import com.galsario.remote.task.Task;

class ReloginCallback implements Task.TaskListener {
    final ServerListCallback parent;

    ReloginCallback(ServerListCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onTaskState(Task task, Task.TaskStatus status) {
        // Cancels the task on the calling thread for every state it reports.
        task.cancel();
    }

    @Override
    public void onTaskDone(Task task) {
    }
}
