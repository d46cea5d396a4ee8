/*
 * Runs a connection attempt as a chain of states on a dedicated handler thread and reports its
 * progress to observers and to one listener. start creates the thread, hands its handler to the
 * native layer and posts InitState. Each state reads the shared server list, selected server,
 * options and session, then posts the next state through setState, starts an asynchronous relay
 * request, or records an error and stops. Depending on the first server and the options, the chain
 * goes through the group query, handshake, relay and security checks and ends in AuthState, which
 * makes the native connect call. stop marks the attempt cancelled, shuts the thread down and runs
 * cleanup on a separate thread, while the static initTracking and applyOptions push app,
 * preference and policy settings to the native layer.
 */
package com.galsario.remote.connect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.task.Task;
import com.galsario.remote.task.TaskWaiter;
import com.galsario.remote.bean.ConnectionFlags;
import com.galsario.remote.bean.GroupServerBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.cloud.xml.FulongOptions;
import com.galsario.remote.crypto.StringCipher;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.policy.StePolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.soliton.SsgProxyInfo;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.CryptoUtils;
import com.galsario.remote.utils.SystemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observers see every code that setError accepts; the ConnectListener gets status messages from
 * the native layer and changes of the busy flag.
 */
public class ConnectManager extends Observable {
    static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Exceptions thrown by either callback are caught and ignored by the callers in this class.
     */
    public static interface ConnectListener {
        public void onStatusChanged(int status, int reason);

        public void onBusyChanged(boolean running);
    }

    /**
     * Created lazily by getInstance, whose lock ensures that only one instance is built across
     * threads.
     */
    private static ConnectManager instance;

    /**
     * start refuses to run unless the state is STOP, which is the initial value; start sets
     * STARTED and stop sets STOPPING.
     */
    public enum ConnectState {
        STARTED,
        STOPPING,
        STOP        // Idle status
    };

    /**
     * Set by InitState, QueryGroupState or HandShakeState and read by the relay, security and auth
     * states, so it is null until one of those has chosen a server.
     */
    private ServerBean selectedServer = null;
    /**
     * QueryGroupState replaces this list with the group's members and HandShakeState may remove
     * entries from it in place, so anyone holding the same list object sees those edits.
     */
    private List<ServerBean> serverList = null;
    private ConnectionFlags connectOptions = null;
    private CloudAccess sessionInfo = null;
    private ServerInfoBean serverInfo = null;


    /**
     * Created by start; its interrupted flag is what post and stop check before doing more work.
     */
    HandlerThread handlerThread;
    private ConnHandler handler;
    /**
     * Guarded by synchronizing on the map itself, as getActiveStates does.
     */
    Map<String, ConnState> connections = new HashMap<String, ConnState>();
    /**
     * Last busy flag sent to the listener, replayed to any listener set later.
     */
    boolean running;
    ConnectState state = ConnectState.STOP;

    private void onVideoShown(int vidx) {
    }

    /**
     * Runs on handlerThread's looper, so native messages and the posted state tasks are handled
     * one at a time on that one thread. Being a non-static inner class, its setBusy call reaches
     * ConnectManager.setBusy, not ConnState.setBusy.
     */
    private final class ConnHandler extends Handler {
        public ConnHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // handling the request messages from native code
            switch (msg.what) {
            // Message 1 is accepted and ignored.
            case 1:
                break;
            // arg1 carries the status and arg2 the reason; a listener failure is swallowed so the
            // looper keeps running.
            case 6:
                int status = msg.arg1;
                int reason = msg.arg2;
                try {
                    if (listener != null)
                        listener.onStatusChanged(status, reason);
                } catch(Exception ignored) {
                }
                break;
            // arg1 goes to onVideoShown, which does nothing, and the manager's busy flag is then
            // set true and reported to the listener.
            case 2:
                int dration =  msg.arg1;
                LOG.trace("MSG_VIDEO_SHOWUP, dration:{}", dration);
                onVideoShown(dration);
                setBusy(true);
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }

    /**
     * Every run here first clears busy, and every path that finishes a state sets busy true:
     * canceled true when it handed on to the next state or AuthState connected, canceled false
     * when it stopped. RelayCheckState's request path leaves busy false while the request is
     * pending. The release implementations read busy false as run still being in progress.
     */
    static abstract class ConnState {
        public abstract void run(ConnectManager tm);
        public abstract void release();

        private boolean canceled;

        private boolean busy;

        /**
         * Private, so only classes nested in ConnectManager can extend it.
         */
        private ConnState() {
        }

        protected void setBusy(boolean busy) {
            this.busy = busy;
        }

        protected void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }

        public boolean isBusy() {
            return busy;
        }

        public boolean isCanceled() {
            return canceled;
        }

        /**
         *  The time elapsed for current state
         */
        private long elapsed;

        /**
         * Set by QueryGroupState, HandShakeState and AuthState to the milliseconds since their run
         * began.
         */
        protected void setElapsed(long elapsed) {
            this.elapsed = elapsed;
        }
    };

    public static synchronized ConnectManager getInstance() {
        if (instance == null) {
            instance = new ConnectManager();
        }
        return instance;
    }

    private ConnectListener listener;

    /**
     * Calls update at once with a null argument, so a new observer learns the current error state
     * without waiting for the next setError.
     */
    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        if (observer != null) {
            setChanged();
            observer.update(this, null);
        }
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    /**
     * Collects the states that finished with busy true and canceled false, which are the paths
     * where the chain stopped; returns null rather than an empty list when none match. The map's
     * lock is held for the whole iteration.
     */
    public List<ConnState> getActiveStates() {
        synchronized (connections) {
            List<ConnState> states = null;
            Iterator<Map.Entry<String, ConnState>> iter = connections.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry<String, ConnState> entry = iter.next();
                ConnState state = entry.getValue();
                if (state.isCanceled())
                    continue;
                if (state.isBusy()) {
                    if (states == null) {
                        states = new ArrayList<ConnState>();
                    }
                    states.add(state);
                }
            }
            return states;
        }
    }

    public CloudAccess getSessionInfo() {
        return sessionInfo;
    }

    public List<ServerBean> getServerList() {
        return serverList;
    }

    public ServerInfoBean getServerInfo() {
        return serverInfo;
    }

    public ServerBean getSelectedServer() {
        return selectedServer;
    }

    public ConnectionFlags getConnectOptions() {
        return connectOptions;
    }

    // APIs
    public synchronized void start() {
        // A second start while STARTED or STOPPING reports -21 (ERROR_CONNECT_JAVA_BUSY) and
        // creates no second thread.
        LOG.trace("+");
        if (ConnectState.STOP != state) {
            setError(Integer.valueOf(-21), null);
            LOG.trace("-");
            return;
        }
        state = ConnectState.STARTED;
        handlerThread = new HandlerThread("Connecting");
        handlerThread.start();
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // always bound to a live looper.
        handler = new ConnHandler(handlerThread.getLooper());
        // Native messages are delivered to this handler from now on.
        JNILib.setHandler(handler);
        // InitState is queued, so it runs on the handler thread, not on the caller's thread.
        setState(new InitState());
    }

    public void cancel() {
        // Only a running attempt can be cancelled. Clearing the stored error lets setError accept
        // every code again before NotifyStatesTask runs on the handler thread.
        if (state == ConnectState.STOP ||
                state == ConnectState.STOPPING) {
            LOG.info("already idle or in stopping");
            return;
        }
        lastError = null;
        lastErrorMessage = null;
        post(new NotifyStatesTask(this));
    }

    /**
     * Returns the first entry with the smallest work type, or null for a null or empty list; with
     * work types [2, 0, 0] it returns the second entry, because ties keep the earlier one.
     */
    private static final ServerBean findLowestServer(List<ServerBean> servers) {
        ServerBean lowest = null;
        if (servers != null && servers.size() > 0) {
            for (ServerBean server : servers) {
                if (lowest == null || server.getWorkType() < lowest.getWorkType())
                    lowest = server;
            }
        }
        return lowest;
    }

    /**
     * @param serverList
     *            the serverList to set
     */
    public void setServerList(List<ServerBean> serverList) {
        this.serverList = serverList;
    }

    // Stored information
    Integer lastError;
    /**
     * Written together with lastError by setError and cleared with it by cancel.
     */
    String lastErrorMessage;
    /**
     * @return the lastError
     */
    public Integer getLastError() {
        return lastError;
    }

    /**
     * @throws NullPointerException - if the specified list is empty
     */
    private static final ServerBean getFirstServer(List<ServerBean> serverList) {
        // Returns element 0 whatever its work type; a null list, an empty list or a null first
        // element all end in the NullPointerException that InitState catches.
        ServerBean lowest = null;
        if (serverList != null && serverList.size() > 0)
            lowest = serverList.get(0);
        if (lowest == null) {
            throw new NullPointerException("empty server list");
        }
        return lowest;
    }

    /**
     * Synchronized with start, so the state check and the switch to STOPPING cannot interleave
     * with a start.
     */
    public synchronized void stop() {
        LOG.trace("");
        if (state == ConnectState.STOP ||
                state == ConnectState.STOPPING) {
            LOG.info("already idle or in stopping");
            return;
       }
       // The thread's interrupted flag is set by stop itself and restored by AuthState when its
       // delay is interrupted; once it is set, stop returns without doing anything.
       if (null != handlerThread && handlerThread.isInterrupted()) {
           LOG.warn("close looper executor had interrupted");
           return;
       }
       // Storing -2 first makes setError drop every later code except -21 until cancel clears
       // lastError.
       setError(Integer.valueOf(-2), null);

       state = ConnectState.STOPPING;
       // quit ends the looper without handling messages still queued; interrupt wakes a state
       // sleeping in AuthState and makes post refuse new work.
       handlerThread.quit();
       handlerThread.interrupt();

       // Cleanup runs on a fresh thread because the handler thread is being shut down.
       new Thread(new StopConnectionsTask(this)).start();
    }

    private static class InitState extends ConnState {
        @Override
        public void run(ConnectManager tm) {
            LOG.trace("ConnStateInit");

            setBusy(false);
            // check if session state should be reset first
            if (-1 == JNILib.nativeGetSessionST()) {
                // Passing true sets native option -1 to 0.
                setNativeFlag(true);

                // check if there is server for connection
                try {
                    // A null or empty list makes getFirstServer throw, which lands in the catch
                    // below with error -90.
                    ServerBean info = getFirstServer(tm.getServerList());
                    if (info == null) {
                        tm.setError(-90, null);
                        LOG.warn("failed, no peer to connect");
                        setCanceled(false);
                        setBusy(true);
                        return;
                    }
                } catch (NullPointerException e) {
                    tm.setError(-90, null);
                    LOG.warn("failed, no peer to connect");
                    setCanceled(false);
                    setBusy(true);
                    return;
                }
                // The state is marked as handed on before the next state is queued.
                setCanceled(true);
                setBusy(true);

                ServerBean info = getFirstServer(tm.getServerList());
                // Only the first entry decides whether this is a group connect; a group is
                // resolved into its members by QueryGroupState.
                if (info.isGroup()) {
                    tm.setState(new ConnectManager.QueryGroupState());
                } else {
                    // Check if re-handshake is needed
                    if (tm.getConnectOptions() != null && tm.getConnectOptions().handshakeRequired == true) {
                        // The handshake chooses the server by probing, so selection is left to
                        // HandShakeState.
                        tm.setState(new ConnectManager.HandShakeState());
                    } else {
                        // The list is non-empty here, so findLowestServer returns an entry; with
                        // no handshake it picks the smallest work type from the list as given.
                        ServerBean lowest =  findLowestServer(tm.getServerList());
                        tm.setSelectedServer(lowest);
                        // The relay decision reads the work type of the selected (lowest) server.
                        if (2 == lowest.getWorkType() || ProductPolicy.PolicyProvider.isSte()) {
                            tm.setState(new ConnectManager.RelayCheckState());
                        } else {
                            // check if password is needed
                            tm.setState(new ConnectManager.SecurityCheckState());
                        }
                    }
                }
            } else {
                tm.setError(-21, null);
                setCanceled(false);
                setBusy(true);
            }
        }

        @Override
        public void release() {
        }
    };

    private static class QueryGroupState extends ConnState {
        private TaskWaiter queryTask;

        @Override
        public void run(ConnectManager tm) {
            LOG.trace("ConnStateQueryGroup");

            setBusy(false);
            boolean success = false;
            long start = System.currentTimeMillis();

            ServerBean info = getFirstServer(tm.getServerList());
            // Task id 100 with the group uid; the cast requires an entry that reports isGroup to
            // be a GroupServerBean, or a ClassCastException is thrown.
            Task task = tm.getSessionInfo().execute(
                100, ((GroupServerBean)info).getGroupUid()
            );
            // waitResult blocks the handler thread, so no other queued task or native message is
            // handled until the query ends; release cancels this waiter while run is still in
            // progress.
            queryTask = new TaskWaiter(task);

            // blocking
            Task.TaskStatus result = queryTask.waitResult();

            // Outcomes: a null result gives -90; task 100 in state 1 with a non-empty member list
            // succeeds; state 2 gives -96; any other state, a null bundle or an empty list gives
            // -90. A result for another task id sets no error but still ends the chain.
            if (null == result) {
                tm.setError(-90, null);
            } else if (100 == result.taskId) {
                if (1 == result.taskState) {
                    if (null != result.extraData) {
                        @SuppressWarnings("unchecked")
                        List<ServerBean> servers = (List<ServerBean>) result.extraData
                            .getSerializable("BUNDLE_KEY_SEVERS");
                        if (servers != null && servers.size() > 0) {
                            // The group entry's own settings are copied onto each member before
                            // the list is replaced, and handshakeRequired is forced so that the
                            // members are probed.
                            copyServerSettings(servers, info);
                            tm.setServerList(servers);
                            if (tm.getConnectOptions() != null) {
                                tm.getConnectOptions().handshakeRequired = true;
                            }
                            success = true;
                        } else {
                            LOG.warn("no peer to connect");
                            tm.setError(-90, null);
                        }
                    } else {
                        LOG.warn("bad xml to connect");
                        tm.setError(-90, null);
                    }
                } else {
                    if (2 == result.taskState) {
                        tm.setError(-96, null);
                    } else {
                        tm.setError(-90, null);
                    }
                }
            }

            setElapsed(System.currentTimeMillis() - start);
            if (success) {
                setCanceled(true);
                setBusy(true);

                // Success always sets handshakeRequired when options exist, so the else branch is
                // reached only when the connect options are null.
                if (tm.getConnectOptions() != null && tm.getConnectOptions().handshakeRequired) {
                    tm.setState(new HandShakeState());
                } else {
                    ServerBean lowest =  findLowestServer(tm.getServerList());
                    tm.setSelectedServer(lowest);

                    if (2 == lowest.getWorkType() || ProductPolicy.PolicyProvider.isSte()) {
                        tm.setState(new ConnectManager.RelayCheckState());
                    } else {
                        // check if password is needed
                        tm.setState(new ConnectManager.SecurityCheckState());
                    }
                }
            } else {
                setCanceled(false);
                setBusy(true);
            }
        }

        @Override
        public void release() {
            // busy true means run has already finished, so there is no query left to cancel.
            if (isBusy())
                return;
            if (queryTask != null) {
                queryTask.cancel();
            }
        }
    }

    /**
     * Gives every member the group entry's remark, resolution key, touch mode, OS account,
     * password, domain and personal code, so details entered once for the group apply to whichever
     * member is selected later.
     */
    private static void copyServerSettings(List<ServerBean> to,
        ServerBean with) {
        for (ServerBean s : to) {
            s.setRemark(with.getRemark());
            s.setResolutionKey(with.getResolutionKey());
            s.setTouchMode(with.getTouchMode());
            s.setOsAcct(with.getOsAcct());
            s.setOsPwd(with.getOsPwd());
            s.setOsDomain(with.getOsDomain());
            s.setPersonalCode(with.getPersonalCode());
        }
    }

    /**
     * Copies the array into a list so that findLowestServer can be reused.
     */
    private static final ServerBean findLowestOf(ServerBean[] servers) {
        List<ServerBean> list = new ArrayList<ServerBean>(Arrays.asList(servers));
        return findLowestServer(list);
    }

    /**
     * Probes the list, takes the responding server with the smallest work type, and returns the
     * serverList entry with the same uid, IP and port after copying its force-auth, LAN SSL and
     * work type into that entry and marking it online. Returns null when the probe array is null
     * or no entry matches.
     */
    private static final ServerBean selectServer(List<ServerBean> serverList) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("+ <Count:" + serverList.size() + ">");
            for (ServerBean ss : serverList) {
                LOG.debug("[ " + ss.getIp() + " : " + ss.getPort() + " ]");
            }
        }
    
        ServerBean server = null;
        ServerBean[] handshakeServers = ServerListProbe.handshakeServers(serverList, 5, false);
    
        if (LOG.isDebugEnabled() && handshakeServers != null) {
            for (int i = 0; i < handshakeServers.length; i++) {
                LOG.debug("[ " + handshakeServers[i].getIp() + " : "
                    + handshakeServers[i].getPort() + " ] - "
                    + "Ok");
            }
        }
    
        if (handshakeServers != null) {
            ServerBean min = findLowestOf(handshakeServers);

            // The first matching entry wins because of the break.
            for (ServerBean ti : serverList) {
                if (ti.hasSameUid(min) && ti.hasSameIp(min)
                        && ti.hasSamePort(min)) {
                    //
                    // the server settings would be synchronized
                    //
                    ti.setForceAuth(min.getForceAuth());
                    ti.setLanSsl(min.isLanSsl());
                    ti.setWorkType(min.getWorkType());
                    ti.setOnline(true);

                    server = ti;
                    break;
                }
            }
        }
    
        LOG.debug("<Count:" + serverList.size() + ">, <Size:"
                + (handshakeServers == null ? 0 : handshakeServers.length) + ">");
        LOG.debug("- ret:" + (server == null ? server : server.describe()));
        return server;
    }

    private static class HandShakeState extends ConnState {
        @Override
        public void run(ConnectManager tm) {
            LOG.trace("ConnStateHandShake");
            long start = System.currentTimeMillis();
            setBusy(false);

            List<ServerBean> servers = tm.getServerList();
            // With the SSG proxy enabled, only work type 2 entries are kept, and they are removed
            // through the iterator from the manager's own list. For example, work types [0, 2, 1]
            // leave only the middle entry, which has its address applied through setIpWithCheck if
            // it has one.
            if (SsgProxyInfo.getInstance().isEnabled() && servers != null && servers.size() > 0) {

                Iterator<ServerBean> iter = servers.iterator();
                while( iter.hasNext()) {
                    ServerBean server = iter.next();
                    if (2 != server.getWorkType())
                        iter.remove();
                    else {
                        if (!TextUtils.isEmpty(server.getAddress())) {
                            server.setIpWithCheck(server.getAddress(), true);
                        }
                    }
                }
            }

            ServerBean info = selectServer(servers);
            setElapsed(System.currentTimeMillis() - start);

            if (info != null) {
                setCanceled(true);
                setBusy(true);

                tm.setSelectedServer(info);
                // check if auth info is needed
                if (2 == info.getWorkType() || ProductPolicy.PolicyProvider.isSte()) {
                    tm.setState(new ConnectManager.RelayCheckState());
                } else {
                    // check if password is needed
                    tm.setState(new ConnectManager.SecurityCheckState());
                }
            } else {
                LOG.warn("handshake failed");
                tm.setError(-91, null);
                setCanceled(false);
                setBusy(true);
            }
        }

        @Override
        public void release() {
            // Acts only while run is in progress, resetting the native handshake by closing it and
            // initialising it again.
            if (isBusy())
                return;

            // Recovery to initial state
            JNILib.nativeHandshakeClose();
            JNILib.nativeHandshakeInit();
        }
    };

    /**
     * Checks the selected server's force-auth flags in the order eight, four, one, and the first
     * flag that is set decides. Under flag eight, an empty account, domain "corp" and password "p"
     * pass because either account or domain is enough, while an empty password fails with -71.
     * Flags four and one need a remark, else -94; with no flag set the state passes.
     */
    static class SecurityCheckState extends ConnState {
        @Override
        public void run(ConnectManager tm) {
            LOG.trace("ConnStateSecurityCheck");

            setBusy(false);
            boolean forward = false;
            ServerBean server = tm.getSelectedServer();

            if (server.isForceAuthFlagEight()) {
                if ((TextUtils.isEmpty(server.getOsAcct()) == false
                        || TextUtils.isEmpty(server.getOsDomain()) == false)
                        && TextUtils.isEmpty(server.getOsPwd()) == false) {
                    forward = true;
                } else {
                    tm.setError(-71, null);
                }
            } else if (server.isForceAuthFlagFour()) {
                if (TextUtils.isEmpty(server.getRemark()) == false) {
                    forward = true;
                } else {
                    tm.setError(-94, null);
                }
            } else if (server.isForceAuthFlagOne()) {
                if (TextUtils.isEmpty(server.getRemark()) == false) {
                    // For a group server under the Ste policy, flag one also needs the remark to
                    // equal the session secret, else -93.
                    if (ProductPolicy.PolicyProvider.isSte() && server.isGroup() && !tm.getSessionInfo().getSecret().equals(server.getRemark())) {
                        tm.setError(-93, null);
                        forward = false;
                    } else {
                        forward = true;
                    }
                } else {
                    tm.setError(-94, null);
                }
            } else {
                forward = true;
            }

            if (forward) {
                setCanceled(true);
                setBusy(true);
                tm.setState(new ConnectManager.AuthState());
            } else {
                setCanceled(false);
                setBusy(true);
            }
        }

        @Override
        public void release() {
            // no thing to be released
        }
    };

    static class RelayCheckState extends ConnState {
        private Task relayRequest;
        long relayStartTime;

        /**
         * Private, so only code in ConnectManager can create this state.
         */
        private RelayCheckState() {
            super();
        }

        /**
         * Task 4 carries the server uid; execute starts it and the response is handled by
         * RelayResponseHandler, not by run.
         */
        private void requestRelay(ConnectManager tm) {
            ServerBean server = tm.getSelectedServer();
            relayRequest = tm.getSessionInfo().execute(4,
                server.getUid());
            relayRequest.setListener(new RelayResponseHandler(this, server, tm));
            relayRequest.execute();
        }

        @Override
        public void run(ConnectManager tm) {
            LOG.trace("ConnStateRelayCheck");

            relayStartTime = System.currentTimeMillis();

            setBusy(false);

            ServerBean ti = tm.getSelectedServer();
            if (ti == null) {
                tm.setError(-90, null);
                setCanceled(false);
                setBusy(true);
                return;
            }

            ti.setRelayKey("");

            // On this path run returns with busy false while the request is pending, which is what
            // lets release cancel it.
            if (ProductPolicy.PolicyProvider.isSte() || hasRelayAccess(tm.getSessionInfo())) {
                // request relay server info
                requestRelay(tm);
            } else {
                tm.setError(-95, null);
                setCanceled(false);
                setBusy(true);
            }
        }

        private boolean hasRelayAccess(CloudAccess account) {
            return true;
        }

        @Override
        public void release() {
            // Cancels the pending relay request only while run() has not finished.
            if (isBusy())
                return;
            if (relayRequest != null) {
                relayRequest.cancel();
            }
        }
    }

    /**
     * Authorization State
     */
    private static class AuthState extends ConnState {
        @Override
        public void run(ConnectManager tm) {
            LOG.trace("ConnStateDoAuth");

            long start = System.currentTimeMillis();

            setBusy(false);

            ServerBean ti = tm.getSelectedServer();
            ConnectionFlags copt = tm.getConnectOptions();
            ServerInfoBean si = new ServerInfoBean();
            ServerBean ap = ti;

            // The session's client id and secret and the server remark, used as device code, feed
            // the password encryption; the result becomes the auth key whatever happens below.
            String uid = tm.getSessionInfo().getClientId();
            String secret = tm.getSessionInfo().getSecret();
            String devcode = ti.getRemark();
            byte[] enpwd = CryptoUtils.PasswordEncryptor.encrypt(ti,
                uid,
                secret, devcode);

            // Set auth key for connection
            ti.setAuthKey(enpwd);
            ti.applyResolution();

            if (copt != null && copt.needDelay) {
                try {
                    // The optional delay sleeps on the handler thread. An interrupt from stop()
                    // ends it early and the connect is skipped.
                    Thread.sleep(4000);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    setCanceled(false);
                    setBusy(true);
                    return;
                }
            }

            // true only when the resolution key equals "client_native".
            boolean needMockArm = ti.getResolutionKey().equals("client_native");

            // Under the Ste policy the hello key is the group key for a group entry, or a new
            // encryption with the alias in place of the secret when an alias is set, or otherwise
            // the same bytes as the auth key; ap and ti are the same object.
            if(ProductPolicy.PolicyProvider.isSte()) {
                if (ap.isGroup()) {
                    enpwd = ap.getGroupKey();
                } else {
                    String alias = ap.getAlias();
                    if (!TextUtils.isEmpty(alias)) {
                        LOG.info("RSA connect mode");
                        enpwd = CryptoUtils.PasswordEncryptor.encrypt(ti, uid, alias, devcode);
                    }
                }
                ap.setScUuid(tm.getSessionInfo().getPinnedHost());
                ap.setHelloKey(enpwd);
            }

            // Applies the same SSG address rule as HandShakeState.
            if (SsgProxyInfo.getInstance().isEnabled() && !TextUtils.isEmpty(ti.getAddress())) {
                ti.setIpWithCheck(ti.getAddress(), true);
            }

            // Do connection
            si.result = JNILib.nativeConnectToServer(ap, needMockArm, si);
            // The native call fills si, and its return code is both kept in si.result and passed
            // to setError, so a successful 0 is also stored as lastError and traces as
            // ERROR_UNKNOWN.
            tm.setServerInfo(si);
            int auth = si.result;

            boolean success = false;
            if (auth == 0) {
                success = true;
            }

            setElapsed(System.currentTimeMillis() - start);
            tm.setError(auth, null);
            if (success) {
                setCanceled(true);
                setBusy(true);
            } else {
                setCanceled(false);
                setBusy(true);
            }
        }

        @Override
        public void release() {
            // stop the native session
            JNILib.nativeSessionStop();
        }
    }

    public void post(Runnable runnable) {
        // handlerThread is null until start has run, so calling this earlier throws
        // NullPointerException.
        if (handlerThread.isInterrupted()) {
            // Once stop has interrupted the thread, anything posted after that is dropped with
            // only a warning.
            LOG.warn("Running looper executor had interrupted");
            return;
        }

        // Runnables run on the handler thread in the order they were posted.
        handler.post(runnable);
    }

    public void setState(final ConnState state) {
        // States never run inline: AddStateTask is queued, so the next state starts only after the
        // current run returns and after any messages queued earlier.
        post(new AddStateTask(this, state));
    }

    private void setSelectedServer(ServerBean server) {
        this.selectedServer = server;
    }

    public void setConnectOptions(ConnectionFlags copt) {
        this.connectOptions = copt;
    }

    public void setSessionInfo(CloudAccess sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void setListener(ConnectListener listener) {
        this.listener = listener;
        // A new listener gets the current busy flag at once.
        if (null != this.listener) {
            try {
                this.listener.onBusyChanged(running);
            } catch (Exception ignored) {
            }
        }
    }

    private void setBusy(boolean b) {
        // Separate from ConnState.setBusy; listener exceptions are swallowed so that the handler
        // thread keeps running.
        running = b;
        try {
            if (null != this.listener) {
                this.listener.onBusyChanged(running);
            }
        } catch (Exception ignored) {
        }
    }

    private static void setNativeFlag(Boolean moblie) {
        // true sends 0 and false sends 1 for native option -1.
        JNILib.nativeSetOption(-1, !moblie ? 1 : 0);
    }

    public void setServerInfo(ServerInfoBean serverInfo) {
        this.serverInfo = serverInfo;
    }
    /**
     * -21 is always stored and broadcast. Any other code is broadcast only if it differs from the
     * current one and the current one is not -2: after stop stores -2, a later -90 is logged and
     * dropped, and -91 set twice notifies once. Both tests compare Integer references; autoboxed
     * codes from -128 to 127 are cached instances, so equal codes in that range compare equal.
     */
    public synchronized void setError(Integer error, String errorString) {

        LOG.trace("last error:{}, error:{}({}), str:{}", lastError, error, errorToString(error), errorString);

        if (Integer.valueOf(-21) == error) {
            lastError = error;
            lastErrorMessage = errorString;
            setChanged();
            notifyObservers();
        } else if (lastError != error) {
            if (Integer.valueOf(-2) == lastError) {
                LOG.warn("skip error:{}, because the state had set to CANCELED", error);
                return;
            }
            lastError = error;
            lastErrorMessage = errorString;
            setChanged();
            notifyObservers();
        }
    }


    /**
     * init client information for statistics
     */
    public static void initTracking(Context context) {

        // Collects the device unique id, package name, version name (left empty if the package
        // lookup fails) and the cloud client id into a fixed ten-element array for native
        // tracking.
        CloudAccess mCloudAccess = CloudAccess.getInstance(context);
        String uid = SystemInfo.getUniqueId(context);
        String pkgName = context.getPackageName();

        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(pkgName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        JNILib.nativeInitTrackingParam(
            new String[] { uid, pkgName, version, "2", "0000000000000000", "", "", "", mCloudAccess.getClientId(), "" });
    }

    /**
     * Used for logging: null maps to ERROR_NONE and any code not listed, such as 0, maps to
     * ERROR_UNKNOWN.
     */
    public static String errorToString(Integer error) {
        if (error == null)
            return "ERROR_NONE";
        switch(error) {
            case -2:
                return "ERROR_CANCEL";
            case -1:
                return "ERROR_CONNECT_NATIVE_FAILED";
            case -96:
                return "ERROR_BE_BASE_AUTH_FAILED";
            case -95:
                return "ERROR_NEED_RELAY";
            case -94:
                return "ERROR_EMPTY_PWD";
            case -93:
                return "ERROR_BAD_PWD";
            case -91:
                return "ERROR_HANDSHAKE_FAILED";
            case -90:
                return "ERROR_CONNECT_JAVA_FAILED";
            case -21:
                return "ERROR_CONNECT_JAVA_BUSY";
            case -98:
                return "ERROR_STREAMER_NOT_SUPPORT";
            case -71:
                return "ERROR_NEED_OSC";
            case -72:
                return "ERROR_NOT_ALLOWED";
            case -70:
                return "ERROR_NEED_REFRESH";
            case -20:
                return "ERROR_CONNECT_INVALID_TOKEN";
            case 1:
                return "ACK_AUTH_REJECT";
            case 2:
                return "ACK_AUTH_BUSY";
            case 12:
                return "ACK_AUTH_WRONG_OSC";
            case 13:
                return "ACK_AUTH_WRONG_PSC";
            case 23:
                return "ACK_AUTH_HELLO_REJECT";
            case 3:
                return "ACK_AUTH_FEAT_NOT_SUPPORT";
            default:
                return "ERROR_UNKNOWN";
        }
    }

    /**
     * pushes connection options from preferences and policy to the native layer
     */
    public static void applyOptions(Context context) {

        AppPreferences pref = new AppPreferences(context);
        // Native option 12 is set from the network degradation preference only in public builds.
        if (AppConfig.isPublicBuild()) {
            JNILib.nativeSetOption(12,  pref.getNetworkDegradation()? 1 : 0);
        }

        if(AppConfig.hasSsoSupport()) {
            // set proxy setting from the system proxy
            if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {

                String name = pref.getProxyName();
                String pwd = pref.getProxyPwd();
                if (!TextUtils.isEmpty(pwd)) {
                    try {
                        pwd = StringCipher.getInstance(context).decrypt(pwd);
                    } catch (Exception e) {
                        LOG.error("e:{}" + e.toString());
                        pwd = null;
                    }
                } else
                    pwd = null;

                JNILib.nativeSetOptionValue(16, "HOST="
                    + Proxy.getDefaultHost() + ":"
                    + "PORT="
                    + Proxy.getDefaultPort() + ":"
                    + "NAME=" + name + ":" + "PASSWD=" + pwd);
            } else {
                JNILib.nativeSetOption(16, 1);
            }

        }
        if (AppConfig.hasSsoSupport()) {

            String ssoId = null;
            String authPwd = null;
            int port = -1;
            String host = null;

            // set proxy if apply to SSG
            if (SsgProxyInfo.getInstance().isEnabled()) {
                host = "127.0.0.1";
                port = 1235;
                ssoId = SsgProxyInfo.getInstance().getId();
                authPwd = SsgProxyInfo.getInstance().getSsgPassword();
                LOG.trace("SSG AUTH:{} : {}", ssoId, TextUtils.isEmpty(authPwd) ? null : "******");
            } else {
                if (null != Proxy.getDefaultHost()) {
                    host = Proxy.getDefaultHost();
                    port = Proxy.getDefaultPort();
                    ssoId = pref.getProxyName();
                    String proxyPwd = pref.getProxyPwd();
                    if (!TextUtils.isEmpty(proxyPwd)) {
                        authPwd = StringCipher.getInstance(context).decrypt(proxyPwd);
                    } else {
                        authPwd = null;
                    }
                    LOG.debug("PROXY AUTH:{} : {}", null, TextUtils.isEmpty(authPwd) ? null : "******");
                }
            }
            if (null != host) {
                JNILib.nativeSetOptionValue(16, String.format("HOST=%s:PORT=%d:NAME=%s:PASSWD=%s"
                    , host, port, ssoId, authPwd));
            } else {
                JNILib.nativeSetOption(16, 1);
            }

        }
        JNILib.nativeSetOption(20, 1);
        // The edition's ordinal is sent, so reordering that enum changes the policy value the
        // native layer receives.
        JNILib.nativeSetPolicy(AppConfig.getEdition().ordinal());
        // Options 3 and 4 always get the same frame rate. Under Ste the policy rate caps the cloud
        // option rate: option 60 with policy 24 gives 24, option 0 with policy 24 gives 24, policy
        // 0 with option 45 gives 45, and both 0 gives 30; missing cloud options count as 30. Other
        // editions use 30.
        if (ProductPolicy.PolicyProvider.isSte()) {
            StePolicy stePolicy = (StePolicy) ProductPolicy.PolicyProvider.getPolicy();
            FulongOptions options = CloudAccess.getInstance(context).getOptions();
            int optionFPS;
            if (options == null)
                optionFPS = 30;
            else
                optionFPS = options.getFps();

            int policyFps = stePolicy.getFrameRate();
            int finalFPS;
            if (policyFps > 0) {
                if (optionFPS > 0)
                    finalFPS = Math.min(optionFPS, policyFps);
                else
                    finalFPS = policyFps;
                LOG.debug("Set fps from Policy Control - policyFPS:{}, optionFPS:{}, finalFPS:{}", policyFps, optionFPS, finalFPS);
                JNILib.nativeSetOption(3, finalFPS);
                JNILib.nativeSetOption(4, finalFPS);
            } else if (optionFPS > 0) {
                LOG.debug("Set fps from optionFPS - optionFPS:{}", optionFPS);
                JNILib.nativeSetOption(3, optionFPS);
                JNILib.nativeSetOption(4, optionFPS);
            } else {
                JNILib.nativeSetOption(3, 30);
                JNILib.nativeSetOption(4, 30);
            }
        } else {
            JNILib.nativeSetOption(3, 30);
            JNILib.nativeSetOption(4, 30);
        }

        SessionContext.setSoftwareMode(pref.getCompatibleMode());
        int lowLatencyAudio = pref.getLowLatencyAudioSupport() ? 1 : 0;
        // Under Ste the boolean preference picks 300 or 0. Otherwise the string preference is
        // parsed, with an empty value meaning 300, and a non-numeric value makes Integer.parseInt
        // throw NumberFormatException out of applyOptions.
        int runBackground = 300;
        if (ProductPolicy.PolicyProvider.isSte()) {
            Boolean bRunBackground = pref.getRunBackgroundSte();

            runBackground = bRunBackground? 300: 0;
        } else {
            String runBackgroundStr = pref.getRunBackground();
            runBackground = (!TextUtils.isEmpty(runBackgroundStr))? Integer.parseInt(runBackgroundStr): 300;
        }
        // Option 23 takes the run-background value and option 22 takes 1 or 0 for low-latency
        // audio.
        JNILib.nativeSetOption(23, runBackground);
        JNILib.nativeSetOption(22, lowLatencyAudio);
    }
};
