/*
 * Keeps one shared record of the remote servers and runs the probes that find them. A reader
 * thread pulls server items from the native library and posts each one that has a UID to the
 * handler. startProbe clears the probes when the account has changed, reloads the manually added
 * addresses from the database into cachedList, and starts the reader. startProbes begins a round:
 * local-network and extra-server threads, plus cloud tasks through runProbes, all share one
 * ProbeRequest and report back through handler message 0. The started flag keeps rounds from
 * overlapping, and handleServerList fills serverList from cloud results.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.database.DataSetObservable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.GroupServerBean;
import com.galsario.remote.bean.ServerAddress;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.task.Task;
import com.galsario.remote.crypto.HashUtil;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.soliton.SsgProxyInfo;
import com.galsario.remote.utils.CryptoUtils;
import com.galsario.remote.utils.NamedThread;
import com.galsario.remote.utils.NetworkUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListProbe extends Observable {
    final static  Logger LOG = LoggerFactory.getLogger("ST-Probe");
    
    /**
     * Created lazily by getInstance and shared by all later callers.
     */
    private static ServerListProbe instance;

    private final Context       context;
    private final DatabaseHelper serverStore;

    /**
     * Set by startProbes before any task starts, so a second call during a round returns without
     * touching state.
     */
    boolean started = false;
    final Handler handler   = new ServerListHandler( this );
    final DataSetObservable dataSetObservable = new DataSetObservable();
    /**
     * Probe items keyed by server UID; getProbe looks them up with getUid, and refreshProbes and
     * clearProbes lock this map while they work on it.
     */
    final HashMap<String, ServerListItem> probeMap   = new HashMap<String, ServerListItem>();
    
    /**
     * Servers found in the current round; startProbes empties it under its own lock, and
     * handleServerList appends to it.
     */
    final List<ServerBean>      serverList = new ArrayList<ServerBean>();
    /**
     * Rebuilt from the database on every startProbe and handed to each ExtraProbeTask, which holds
     * references to the same bean objects.
     */
    private final List<ServerBean> cachedList = new ArrayList<ServerBean>();

    final CloudAccess accountManager;

    /**
     * Non-null only while a reader started by startProbe is kept; stopProbe interrupts it and
     * drops the reference.
     */
    private ServerItemReader probeThread = null;
    /**
     * Last client id seen by accountChanged; it starts null, so the first call reports a change
     * unless the client id is also null.
     */
    private String        lastAccount;
    /**
     * Last pinned host seen by accountChanged, compared only under the Ste policy.
     */
    private String        lastAccountSecret;


    /**
     * Message what 1 carries the bean as obj, so the handler's thread processes it instead of the
     * reader thread.
     */
    private void postServerBean(ServerBean server) {
        handler.obtainMessage( 1, server ).sendToTarget();
    }

    final Context getContext() { return context; }
    
    /**
     * Compares the current client id, and under Ste also the pinned host, with the last values and
     * records the new ones. Example: last "a", now "b" gives true and stores "b"; an immediate
     * second call gives false.
     */
    private boolean accountChanged() {
        boolean changed = false;

        String account = accountManager.getClientId();

        if ( !ProductPolicy.PolicyProvider.isSte() ) {
            if ( !TextUtils.equals( lastAccount, account ) ) {
                changed = true;
                lastAccount = account;
            }
        } else {
            String secret = accountManager.getPinnedHost();

            if ( !TextUtils.equals( lastAccountSecret, secret ) || !TextUtils.equals( lastAccount, account ) ) {
                changed = true;
            }

            lastAccount = account;
            lastAccountSecret = secret;
        }

        return changed;
    }

    public ServerListProbe( Context context ) {
        this.context = context;
        this.serverStore = new DatabaseHelper();

        accountManager = CloudAccess.getInstance( context );
    }

    /**
     * Loops until the native call returns false or the thread is interrupted. Interruption is
     * checked only between items, so after stopProbe the thread ends once the current native call
     * returns.
     */
    private class ServerItemReader extends NamedThread {
        @Override
        public void run() {
            while ( ( ! isInterrupted() ) ) {
                ServerBean server = new ServerBean();

                if ( ! JNILib.nativeGetServerItem( server ) ) {
                    break;
                }

                // Items without a UID cannot be keyed in probeMap, so they are only logged.
                if ( TextUtils.isEmpty( server.getUid() ) ) {
                    LOG.warn( server.toString() );
                } else {
                    postServerBean( server );
                }
            }
        }
    }

    public Collection<ServerListItem> getProbes() {
        return probeMap.values();
    }

    public DataSetObservable getDataSetObservable() {
        return dataSetObservable;
    }

    /**
     * The account check runs before setDbName and open, so probes of a previous account are
     * cleared before the new account's database is read. The store is opened and closed around one
     * read, and a null address list leaves cachedList empty.
     */
    public void startProbe() {
        LOG.trace( "" );
        
        final String user = accountManager.getClientId();

        if ( accountChanged() ) {
            LOG.debug( "account changed" );

            clearProbes();
        }

        ServerListItem.setDbName( user );

        serverStore.open( getContext(), user );
        List< ServerAddress > addrList = serverStore.getAddedIps();
        serverStore.close();

        cachedList.clear();

        if ( null != addrList ) {
            for ( ServerAddress addr : addrList ) {
                cachedList.add( addr.toServerBean() );
            }
        }

        if ( ProductPolicy.PolicyProvider.getPolicy().allowsGuestMode() ||
             ProductPolicy.PolicyProvider.getPolicy().hasCloudLogin() ) {

            // A reader still alive from an earlier call is reused, so repeated calls never run two
            // readers.
            if ( null == probeThread || ! probeThread.isAlive() ) {
                probeThread = new ServerItemReader();

                probeThread.start();
            }
        }
    }

    public void onStart() {
        LOG.trace( "" );
    }

    /**
     * Pairs with startProbe: lets the reader thread end; startProbe starts a new one.
     */
    public void stopProbe() {
        LOG.trace( "" );
        if ( null != probeThread ) {
            probeThread.interrupt();
            probeThread = null;
        }
    }

    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    final ServerListItem getProbe( ServerBean server ) {
        return probeMap.get( server.getUid() );
    }

    /**
     * Turns V3 off and clears V3 credentials on every item under the map lock, but keeps the items
     * themselves.
     */
    public void refreshProbes() {
        synchronized ( probeMap ) {
            for ( ServerListItem item : probeMap.values() ) {
                item.setV3Enabled( false );
                item.clearV3Credentials( context );
            }
        }
    }

    /**
     * Empties the map under its lock, then tells DataSetObservable observers that their data is
     * invalid; the notify happens outside the lock.
     */
    public void clearProbes() {
        synchronized ( probeMap ) {
            probeMap.clear();
        }

        dataSetObservable.notifyInvalidated();
    }

    /**
     * Synchronized so concurrent first calls still create a single instance; the context of later
     * calls is ignored.
     */
    public synchronized static ServerListProbe getInstance( Context context ) {
        if ( instance == null ) {
            instance = new ServerListProbe( context );
        }

        return instance;
    }

    /**
     * One probe round: a bit set of parts still pending plus its start time from elapsedRealtime.
     */
    class ProbeRequest {
        private int flags = 0;

        private long timestamp;

        public ProbeRequest( int initialFlags, long timestamp ) {
            flags |= initialFlags;
            this.timestamp = timestamp;
        }

        /**
         * Example: flags 0x5, clearFlags(0x1) leaves 0x4. The remaining bits are returned, so the
         * caller can tell when the round reaches zero.
         */
        public int clearFlags( int clearFlags ) {
            flags = flags & (~clearFlags);
            return flags;
        }

        @Override
        public String toString() {
            return "<mFlag:" + Integer.toHexString(flags) + " mTimestamp:" + timestamp + ">";
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Only updates the touch mode of an existing item; a server whose UID is not in probeMap is
     * ignored.
     */
    public void probeServer(ServerBean server) {
        ServerListItem item = getProbe(server);

        if (item != null) {
            item.setTouchMode(server.getTouchMode(), getContext());
        }
    }

    /**
     * Runs the local-network scan on its own thread, then sends message what 0 with arg1 1, the
     * local-network bit, and the shared request.
     */
    private class LocalProbeTask extends NamedThread {
        private ProbeRequest request;

        public void setRequest( ProbeRequest request ) {
            this.request = request;
        }

        @Override
        public void run() {
            // probeLocalNetwork returns early for a null or empty account, but the message below
            // is still sent, so this round's bit is still reported.
            probeLocalNetwork(accountManager.getClientId());

            handler.obtainMessage( 0,
                    // arg1
                    1,

                    // arg2
                    0,

                    // obj
                    request ).sendToTarget();
        }
    }

    /**
     * Resolves and handshakes the cached servers on its own thread, then reports with arg1 4, the
     * extra-server bit.
     */
    private class ExtraProbeTask extends NamedThread {
        private ProbeRequest request;
        private List<ServerBean> servers = new ArrayList<ServerBean>();

        public void setRequest( ProbeRequest request ) {
            this.request = request;
        }

        @Override
        public void run() {
            // Servers whose IP does not resolve are removed from this task's list before the
            // handshake. Each bean gets the SHA-1 of the client id bytes as its probe key; a
            // hashing failure is printed and the loop goes on.
            for ( Iterator< ServerBean > itr = servers.iterator(); itr.hasNext(); ) {
                ServerBean bean = itr.next();

                bean.resolveIp();

                if ( TextUtils.isEmpty( bean.getIp() ) ) {
                    itr.remove();
                }

                try {
                    byte[] hashToPrex = accountManager.getClientId().getBytes();
                    bean.setProbeKey(HashUtil.sha1(hashToPrex));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LOG.trace( bean.toString() );
            }

            LOG.debug( "[ExtraProbe]+ <Count:" + servers.size() + ">" );
            // Timeout 15 with probeOnly true; the result is only logged and is null when no server
            // is left.
            ServerBean[] beans = handshakeServers( servers, 15, true );
            LOG.debug( "[ExtraProbe]- <Count:" + servers.size() + ">" + " <Size:" + ( beans != null ? beans.length : 0 ) + ">" );

            handler.obtainMessage( 0,
                                   // arg1
                                   4,

                                   // arg2
                                   0,

                                   // obj
                                   request ).sendToTarget();
        }

        /**
         * Copies references into this task's own list, so removals in run leave cachedList
         * unchanged, though resolveIp and setProbeKey change the shared beans.
         */
        public void addServers( List< ServerBean > servers ) {
            for ( ServerBean bean : servers ) {
                this.servers.add( bean );
            }
        }
    }

    /**
     * A null or empty list returns at once and sends no message. Group beans are added without a
     * UID check. Non-group beans without a UID are skipped entirely and never probed.
     */
    void handleServerList(List<ServerBean> serverBeans) {
        if ( null == serverBeans || serverBeans.size() == 0 ) {
            LOG.trace( "- list empty" );
            return;
        }

        ArrayList< ServerBean > servers2Probe = new ArrayList<ServerBean>();
        
        for ( ServerBean bean : serverBeans ) {
            if ( bean.isGroup() ) {
                GroupServerBean group = ( GroupServerBean )bean;

                serverList.add( bean );
            } else {
                if ( TextUtils.isEmpty( bean.getUid() ) ) {
                    continue;
                }

                // Under Ste, the probe key comes from the pinned host and the server UID instead
                // of the account hash.
                if ( ProductPolicy.PolicyProvider.isSte() ) {
                    CloudAccess accountMgr = CloudAccess.getInstance(getContext());
                    byte ProbeKeyNew[] = CryptoUtils.ProbeKeyManager.getProbeKey(CryptoUtils.ProbeKeyManager.ProbeType.PROBE_TYPE_MASK_SC_SRS, null, accountMgr.getPinnedHost(), bean.getUid());
                    bean.setProbeKey( ProbeKeyNew );
                }

                serverList.add( bean );
            }

            // With the proxy on, only online servers of work type 2 are probed, and their address
            // is copied into the IP. Otherwise every online server is probed.
            if ( SsgProxyInfo.getInstance().isEnabled() ) {
                if ( bean.isServerOnline() && 2 == bean.getWorkType() ) {
                    servers2Probe.add( bean );

                    if ( !TextUtils.isEmpty(bean.getAddress()) ) {
                        bean.setIpWithCheck( bean.getAddress(),true );
                    }
                }
            } else {
                if ( bean.isServerOnline() ) {
                    servers2Probe.add( bean );
                }
            }

            // Without guest mode no handshake follows, so the online flag is taken directly from
            // the server's reported state.
            if ( ! ProductPolicy.PolicyProvider.getPolicy().allowsGuestMode() ) {
                bean.setOnline( bean.isServerOnline() );
            }
        }

        // Queued before the handshake, which blocks this thread for up to the timeout.
        handler.obtainMessage( 2 ).sendToTarget();

        if ( ProductPolicy.PolicyProvider.getPolicy().allowsGuestMode() ) {
            LOG.debug( "[CloudProbe]+ <Count:" + servers2Probe.size() + ">" );
            ServerBean[] beans = handshakeServers( servers2Probe, 15, true );
            LOG.debug( "[CloudProbe]- <Count:" + servers2Probe.size() + ">" + " <Size:" + ( beans != null ? beans.length : 0 ) + ">" );
        }
    }

    /**
     * Backs up and clears each probe item and empties serverList before flagging the round.
     * Example: cloud login plus guest mode with noShake false gives 0x5 | 0x2 = 0x7, so three
     * parts must report.
     */
    public void startProbes( boolean noShake ) {
        // ServerListHandler resets started when the round's last task reports back.
        if ( started ) {
            return;
        }

        synchronized ( probeMap ) {
            for ( ServerListItem item : probeMap.values() ) {
                item.backupAndClear();
            }
        }

        synchronized ( serverList ) {
            serverList.clear();
        }

        started = true;

        // one bit per pending probe: 0x1 local network, 0x4 extra servers
        int mFlag = 0x0;

        if ( ProductPolicy.PolicyProvider.getPolicy().hasCloudLogin() ) {
            mFlag = 0x5;
        }

        if ( ProductPolicy.PolicyProvider.getPolicy().allowsGuestMode() ) {
            if ( !noShake ) {
                mFlag = mFlag | 0x2;
            }
        }

        // The same request object goes to every task of this round.
        ProbeRequest probeRequest = new ProbeRequest( mFlag, SystemClock.elapsedRealtime() );

        if ( ProductPolicy.PolicyProvider.getPolicy().hasCloudLogin() ) {
            // start the local network probe task
            LocalProbeTask mLocalProbe = new LocalProbeTask();
            mLocalProbe.setRequest( probeRequest );
            mLocalProbe.start();

            // start the extra probe task
            ExtraProbeTask mExtraProbe = new ExtraProbeTask();
            mExtraProbe.setRequest( probeRequest );
            mExtraProbe.addServers( cachedList );
            mExtraProbe.start();
        }

        // runProbes hands the request to ServerListCallback, so the cloud list result is tied to
        // this round.
        if ( !noShake ) {
            runProbes( probeRequest );
        }

        // No task runs for this round, so it ends at once.
        if ( 0 == mFlag && noShake ) {
            // arg1 0 clears no bits, so the handler sees a round that is already complete.
            handler.obtainMessage( 0, 0, 0, probeRequest ).sendToTarget();
        }
    }

    /**
     * For each site-local address that is neither loopback nor link-local, it converts the host to
     * a long and calls the native local probe with timeout 15 and the SHA-1 of the account. A
     * hashing failure leaves the key null. A SocketException or NullPointerException is logged and
     * ends the whole scan.
     */
    private void probeLocalNetwork(String account) {

        if (account == null || account.length() == 0)
            return;
        byte[] probeKey = null;
        try {
            probeKey = HashUtil.sha1(account.getBytes());
        } catch (Exception e) {}

        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface ni = en.nextElement();
                Enumeration<InetAddress> addressEnumeration =  ni.getInetAddresses();
                while (addressEnumeration.hasMoreElements()) {
                    InetAddress inetAddress = addressEnumeration.nextElement();
                    if (inetAddress.isLinkLocalAddress() ||
                            inetAddress.isLoopbackAddress() ||
                            !inetAddress.isSiteLocalAddress())
                        continue;

                    String host = inetAddress.getHostAddress();
                    if (host.split("\\.").length > 4) {
                        continue;
                    }

                    long NETPrefix = (int) NetworkUtils.ipToLong(host);
                    LOG.debug("[LocalProbe]+ <Addr:" + host + ">");
                    ServerBean beans[] = JNILib.nativeLocalProbeServer(NETPrefix, 15, probeKey);
                    LOG.debug("[LocalProbe]- <Size:" + (beans != null ? beans.length : 0) + ">");
                }
            }
        } catch (SocketException ex) {
            LOG.error(ex.toString());
        } catch (NullPointerException ex) {
            LOG.error(ex.toString());
        }
    }
    /**
     * Returns null for a null or empty list; otherwise it passes an array copy of the list to the
     * native handshake.
     */
    public static ServerBean[] handshakeServers(List<ServerBean> servers, int timeout, boolean probeOnly) {
        if (servers == null || servers.size() == 0 ) {
            return null;
        }

        return JNILib.nativeLiteHandshake( servers.toArray( new ServerBean[ servers.size() ] ),
                                           timeout,
                                           probeOnly );
    }

    /**
     * Starts two account-manager tasks, codes 5 and 3. The first reports to ProbeCallbackAdapter,
     * and the second to ServerListCallback with this round's request.
     */
    private void runProbes( ProbeRequest request ) {
        Task task;
        
        task = accountManager.execute( 5, new Object[0] );
        task.setListener( new ProbeCallbackAdapter( this ) );
        task.execute();
        
        task = accountManager.execute( 3, new Object[0] );
        task.setListener( new ServerListCallback( this, request ) );
        task.execute();
    }
}
