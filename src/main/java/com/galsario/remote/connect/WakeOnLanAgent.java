/*
 * Wakes a server in one of two ways: with a native Wake-on-LAN call, or through CloudAccess task
 * 104 for the server's uid. wakeServer blocks its caller until the task reports. It keeps the
 * waiter in a volatile field, so cancel, called from another thread, can see it and stop the wait.
 */
package com.galsario.remote.connect;

import android.content.Context;

import com.galsario.remote.JNILib;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.task.Task;
import com.galsario.remote.task.TaskWaiter;
import com.galsario.remote.utils.AppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeOnLanAgent {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private Context context = null;
    private volatile TaskWaiter session = null;

    public WakeOnLanAgent(Context context) {
        this.context = context;
    }

    public void wakeOnLan(byte[] address, String broadcastAddr, int port) {
        // The native call takes the broadcast address first, then the address bytes, then the
        // port.
        JNILib.nativeWakeOnLAN(broadcastAddr, address, port);
    }

    public void wakeServer(ServerBean server) {
        // A null server returns at once, and no task is started.
        if (server == null) {
            return;
        }

        LOG.trace("STWakeUpAgent::doWakeOnLanSTE server:" + server.describe());

        Task connection = CloudAccess.getInstance(context)
                .execute(
                        104,
                        server.getUid());

        session = new TaskWaiter(connection);
        Task.TaskStatus result = session.waitResult();
        // A missing result, or any state other than 1, is passed to AppConfig.getFirstError. The
        // method returns nothing either way.
        if (result == null
                || 1 != result.taskState) {
            AppConfig.getFirstError(result);
        }
    }

    public void cancel() {
        if (session != null) {
            session.cancel();
        }
    }
}
