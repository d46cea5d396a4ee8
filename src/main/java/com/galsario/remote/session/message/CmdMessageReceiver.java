/*
 * Thread that repeatedly reads session commands from the native layer into a fresh SessionCmdBean
 * and hands each to the one listener registered for its key. The loop ends when the native read
 * returns false or the thread is interrupted between reads; listeners run on this thread.
 */
package com.galsario.remote.session.message;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.utils.NamedThread;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdMessageReceiver extends NamedThread {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    public interface CmdListener {
        void onCommand(SessionCmdBean cmd);
    }

    private HashMap<String, CmdListener> listeners = new HashMap<String, CmdListener>();

    public void addListener(String type, CmdListener l) {
        // A second listener for the same type replaces the first.
        listeners.put(type, l);
    }

    public void removeListener(String type) {
        listeners.remove(type);
    }

    @Override
    public void interrupt() {
        super.interrupt();
    }

    @Override
    public void run() {
        logger.debug("CmdMessageReceiver::run+");
        while (!isInterrupted()) {
            SessionCmdBean sessionCmd = new SessionCmdBean();
            if (!JNILib.nativeSessionCmdRead(sessionCmd)) {
                break;
            }
            String type = sessionCmd.getKey();
            CmdListener l = listeners.get(type);
            // Commands whose key has no listener are dropped.
            if (l != null) {
                l.onCommand(sessionCmd);
            }
        }
        logger.debug("CmdMessageReceiver::run-");
    }
}
