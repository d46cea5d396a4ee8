/*
 * Thread that repeatedly reads session data from the native layer into a fresh SessionDataBean and
 * dispatches it by key to at most one registered listener. Reading stops when the native call
 * returns false or when an interrupt is seen before the next read; listener callbacks run on this
 * thread.
 */
package com.galsario.remote.session.message;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.utils.NamedThread;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataMessageReceiver extends NamedThread {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    public interface DataListener {
        void onData(SessionDataBean sessionData);
    }

    private HashMap<String, DataListener> listeners = new HashMap<String, DataListener>();

    public void addListener(String type, DataListener l) {
        // Registering again for a type replaces the earlier listener.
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
        logger.debug("DataMessageReceiver::run+");
        while (!isInterrupted()) {
            SessionDataBean sessionData = new SessionDataBean();
            if (!JNILib.nativeSessionDataRead(sessionData)) {
                break;
            }
            String type = sessionData.getKey();
            DataListener l = listeners.get(type);
            // Data for unregistered types is discarded.
            if (l != null) {
                l.onData(sessionData);
            }
        }
        logger.debug("DataMessageReceiver::run-");
    }
}
