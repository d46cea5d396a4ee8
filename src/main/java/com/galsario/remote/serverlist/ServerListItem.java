/*
 * Groups every known address (ip:port) of one server uid, keeps track of which one is best, and
 * holds per-server settings: resolution, touch mode, and OS account, domain and password. Those
 * settings are written through a DatabaseHelper opened on the static dbName. putServer stores
 * beans and updates the best one step by step, while selectBest rebuilds it from every stored
 * bean. getBestServer and getServerList copy the item's settings into the beans they return.
 * backupAndClear saves the current beans so getServerList can still return them until the next
 * putServer. The nested filters and comparators judge items by their best server.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.connect.WakeOnLanAgent;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.policy.ProductPolicy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines a ServerListItem class which holds a server bean and some property beans about this
 * server.
 */
public class ServerListItem implements Serializable {
    private final static Logger logger = LoggerFactory.getLogger("ST-Probe");

    /**
     * Shared by every item. It must be set before any method that opens a DatabaseHelper, because
     * each of them opens the database by this name.
     */
    private static String dbName = null;

    public static void setDbName(String name) {
        dbName = name;
    }

    /**
     * The server uid. Every database read and write for this item is keyed by it.
     */
    private String serverId;
    private String osPassword;
    private String password;
    private String osAccount;
    private String osDomain;
    private String resolution;
    private boolean flagged;
    private byte[] credentials;
    private SessionEventHandler.TouchMode touchMode;
    /**
     * Lets loadFromStorage read the database only once per item.
     */
    private boolean loaded; ///< flag to indicate loaded
    private boolean v3Enabled;

    private ServerBean bestServer;

    private long lastUpdated;
    /**
     * Beans keyed by "ip:port" (see buildKey). Every access that needs consistency synchronizes on
     * this map.
     */
    private Map<String, ServerBean> items = new HashMap<String, ServerBean>();
    /**
     * Copy of items taken by backupAndClear. getServerList returns it while cleared is true.
     */
    private Map<String, ServerBean> backupItems = new HashMap<String, ServerBean>();
    /**
     * True from backupAndClear until the next putServer. The constructor's putServer leaves it
     * false.
     */
    private boolean cleared;

    /**
     * Settings start at defaults and are not read from the database here; loadFromStorage does
     * that. After putServer, the given bean is the best server and cleared is false.
     */
    public ServerListItem(Context context, ServerBean server) {
        this.cleared = true;
        this.loaded = false;
        this.flagged = false;
        this.serverId = server.getUid();
        this.resolution = "server_native";
        this.touchMode = TouchMode.UNDEFINED_MODE;
        this.putServer(server, context);
    }

    /**
     * Updates the field and writes through to the database, opening and closing a helper on every
     * call, as the other persisting setters do.
     */
    public void setOsDomain(String osDomain, Context context) {
        this.osDomain = osDomain;
        DatabaseHelper helper = new DatabaseHelper();
        helper.open(context, dbName);
        helper.setOsDomain(this.serverId, osDomain);
        helper.close();
    }

    /**
     * Loads server related settings from the database
     */
    public void loadFromStorage(Context context) {
        // already loaded?
        if (this.loaded) {
            return;
        }

        // - load from db
        DatabaseHelper helper = new DatabaseHelper();
        helper.open(context, dbName);

        this.resolution = helper.getResolution(this.serverId);
        if (this.resolution == null) {
            this.resolution = "server_native";
        }

        try {
            // The stored ordinal is used as an index into values(). An out-of-range value such as
            // 99 throws and falls back to UNDEFINED_MODE.
            this.touchMode = TouchMode.values()[helper.getTouchMode(this.serverId)];
        } catch (Exception ex) {
            this.touchMode = TouchMode.UNDEFINED_MODE;
        }

        String osdomain = helper.getOsDomain(this.serverId);
        String osacct = helper.getOsAcct(this.serverId);
        String ospwd = helper.getOsPwd(this.serverId, context);

        // stored OS password with account or domain marks the V3 credentials as enabled
        if(!TextUtils.isEmpty(ospwd) && (!TextUtils.isEmpty(osacct) || !TextUtils.isEmpty(osdomain))) {
            setV3Enabled(true);
            this.osPassword = ospwd;
            this.osDomain = osdomain;
            this.osAccount = osacct;
        }

        helper.close();

        // - mark it as loaded
        this.loaded = true;
    }

    public void setOsPassword(String osPassword) {
        this.osPassword = osPassword;
    }

    public void setPassword(String password) {
        logger.trace("ServerListItem::setPwd");
        this.password = password;
    }

    public String getOsDomain() {
        return this.osDomain;
    }

    public String getOsPassword() {
        return this.osPassword;
    }

    public byte[] getCredentials() {
        return this.credentials;
    }

    public String getResolution() {
        return this.resolution;
    }

    public boolean isV3Enabled() {
        return this.v3Enabled;
    }

    /// the best server to connect, filled with this item's settings
    public ServerBean getBestServer() {
        // Writes the current settings into the best bean on each call, so callers get a shared,
        // changed bean, or null when no best exists.
        this.fillBean(bestServer);
        return bestServer;
    }

    public TouchMode getTouchMode() {
        return touchMode;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Checks whether the best server is not online and any item has net device type 0.
     *
     * @return <code>true</code> if the best server is not online and such an item exists; or
     * <code>false</code> otherwise
     */
    public boolean hasOfflineServer() {
        // An online best server means there is nothing to wake. Otherwise the scan uses the same
        // net-device-type-0 test that wakeUp uses to send wake-on-LAN packets.
        if (bestServer != null && bestServer.isOnline()) {
            return false;
        }
        synchronized (items) {
            for (Map.Entry<String, ServerBean> item : items.entrySet()) {
                ServerBean server = item.getValue();
                if (server.getNetDevType() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public ServerBean selectBest() {
        this.bestServer = null;
        ArrayList<ServerBean> tmpServers;
        synchronized (this.items) {
            // The beans are copied under the items lock, and updateBest then runs outside it.
            // Because equal ranks never replace each other, ties go to whichever bean HashMap
            // iteration yields first.
            tmpServers = new ArrayList<ServerBean>(this.items.values());
        }
        for (final ServerBean server : tmpServers) {
            this.updateBest(server);
        }
        return this.bestServer;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Best Server, TouchMode, OS credentials

        if (bestServer == null) {
            sb.append("null");
        } else {
            sb.append(bestServer.isOnline() ? "online" : "offline");
            // Logs the enum ordinal, the same number setTouchMode stores in the database.
            sb.append(" TouchMode:" + this.getTouchMode().ordinal());
            sb.append(" Resolution:" + this.resolution);
            sb.append(" OsDomain:" + this.osDomain);
            sb.append(" OsAcct:" + this.osAccount);
            sb.append(bestServer.describe());
        }

        sb.append(" clear:" + cleared);
        sb.append(" bak size:" + backupItems.size());
        sb.append(" size:" + items.size());

        // Items
        int i = 0;
        synchronized (this.items) {
            Iterator<Map.Entry<String, ServerBean>> it = this.items.entrySet()
                    .iterator();
            while (it.hasNext()) {
                sb.append("\n");
                Map.Entry<String, ServerBean> item = it.next();
                sb.append(" item[" + i++ + "]:" + item.getValue().describe());
            }
        }

        return sb.toString();
    }

    public void setEnabled(boolean flag) {
        this.flagged = flag;
    }

    public void setResolution(String resolution, Context context) {
        this.resolution = resolution;
        DatabaseHelper helper = new DatabaseHelper();
        helper.open(context, dbName);
        helper.setResolution(this.serverId, resolution);
        helper.close();
    }

    public void setOsAccount(String osAccount, Context context) {
        this.osAccount = osAccount;
        DatabaseHelper helper = new DatabaseHelper();
        helper.open(context, dbName);
        helper.setOsAcct(this.serverId, osAccount);
        helper.close();
    }

    public String getOsAccount() {
        return this.osAccount;
    }

    public void setOsAccountName(String osAccount) {
        this.osAccount = osAccount;
    }

    public void setV3Enabled(boolean v3Enabled) {
        this.v3Enabled = v3Enabled;
    }


    /**
     * Returns the last updated system time
     *
     * @see SystemClock#elapsedRealtime()
     */
    public long getLastUpdated() {
        return this.lastUpdated;
    }

    // replaceRules[rank of current best][rank of candidate]:
    // whether the candidate replaces the current best server

    private static final boolean replaceRules[][] = new boolean[][] {
            new boolean[] { false, false, false, false }, new boolean[] { true, false, true, false },
            new boolean[] { true, false, false, false }, new boolean[] { true, true, true, false }, };

    /**
     * Each rank indexes replaceRules, with the current best as the row and the candidate as the
     * column. For example, with best of workType 2 and offline (rank 3) and an online candidate of
     * another type (rank 0), rules[3][0] is true, so the candidate wins. A rank-0 best is never
     * replaced. The old best's server pack is captured first so it can be carried over.
     */
    private synchronized void updateBest(ServerBean server) {
        ServerBean online = this.bestServer;

        ServerBean.BEServerPack sPack = online == null ? null : online.getServerPack();

        if (this.bestServer == null) {
            this.bestServer = server;

        } else if (replaceRules[rankOf(this.bestServer)][rankOf(server)]) {
            // Replace the current "bestServer"
            //
            this.bestServer = server;
        }

        if (this.bestServer != null && server != null) {
            // The force-auth value comes from the candidate even when the candidate did not become
            // best, so the last bean passed in decides it.
            this.bestServer.setForceAuth(server.getForceAuth());
        }

        // Copy BEServerPack
        if (sPack != null && this.bestServer != null && this.bestServer.getServerPack() == null) {
            this.bestServer.setServerPack(sPack);
        }
    }

    public void setCredentials(byte[] credentials) {
        this.credentials = credentials;
    }

    /**
     * bestServer is left unchanged. Only the map is emptied, and the old beans stay visible
     * through getServerList until the next putServer.
     */
    public void backupAndClear() {
        synchronized (this.items) {
            this.backupItems = new HashMap<String, ServerBean>(this.items);
            this.items.clear();
            this.cleared = true;
        }
    }

    /**
     * Returns the previous password so the caller can restore or use it.
     */
    public String clearPassword() {
        logger.trace("ServerListItem::clearPwd");
        String old = this.password;
        this.setPassword(null);
        return old;
    }

    /**
     * The stored OS domain, account and password are erased, by writing nulls to the database,
     * only when v3 is disabled. The credential bytes are cleared in both cases, and v3Enabled
     * itself is never changed here.
     */
    public void clearV3Credentials(Context context) {
        logger.debug("ServerListItem::clearV3Credentials=" + this.v3Enabled);
        if(!this.v3Enabled) {
            setOsDomain(null, context);
            setOsAccount((String) null, context);
            setOsPassword(null, context);
        }
        setCredentials((byte[])null);
    }

    /**
     * Performs the wake-up-from-sleep-mode function for the associated (best)
     * server.
     *
     * @return the agent the wake-up requests were given to, or <code>null</code> if the
     * best server is online
     */
    public WakeOnLanAgent wakeUp(Context context) {
        logger.trace("ServerListItem::doWakeUp");

        // Using getBestServer also copies this item's settings into the bean passed to wakeServer.
        ServerBean bestServer = this.getBestServer();
        if (bestServer != null && bestServer.isOnline()) {
            return null;
        }

        WakeOnLanAgent agent = new WakeOnLanAgent(context);
        synchronized (this.items) {
            for (Map.Entry<String, ServerBean> entry : this.items.entrySet()) {
                ServerBean server = entry.getValue();
                // Every stored address with net device type 0 gets a wake-on-LAN request, not only
                // the best server.
                if (server.getNetDevType() == 0) {
                    agent.wakeOnLan(server.getHwAddr(), server.getIp(), server.getPort());
                }
            }

        }
        // Outside the loop, so wakeServer runs once for the best server.
        if(ProductPolicy.PolicyProvider.isSte() && bestServer != null)
            agent.wakeServer(bestServer);
        // The agent is returned even when no address qualified and nothing was sent.
        return agent;
    }

    public void setTouchMode(TouchMode touchMode, Context context) {
        logger.debug("ServerListItem::setTouchMode=" + touchMode.toString());
        // Only the ordinal is stored, and loadFromStorage maps it back through values(), so
        // reordering TouchMode changes what stored values mean.
        this.touchMode = touchMode;
        DatabaseHelper helper = new DatabaseHelper();
        helper.open(context, dbName);
        helper.setTouchMode(this.serverId, touchMode.ordinal());
        helper.close();
    }

    public void setOsDomainName(String domain) {
        osDomain = domain;
    }

    public void setOsPassword(String osPassword, Context context) {
        this.osPassword = osPassword;
        DatabaseHelper helper = new DatabaseHelper();
        helper.open(context, dbName);
        helper.setOsPwd(this.serverId, osPassword, context);
        helper.close();
    }

    public void putServer(ServerBean server, Context context) {
        // The same uid on different ports gives separate entries. A bean with an ip:port already
        // stored replaces the old one.
        String key = this.buildKey(server);

        synchronized (this.items) {
            ServerBean old = this.items.get(key);
            // Online status carries over: if the bean being replaced was online, the new one is
            // marked online even if it reports offline.
            if (old != null && old.isOnline()) {
                server.setOnline(true);
            }
            this.items.put(key, server);
            this.cleared = false;
        }

        // The probe handler compares this timestamp with the request's to decide whether the item
        // is stale.
        this.lastUpdated = SystemClock.elapsedRealtime();
        // Only compares the new bean with the current best. selectBest is what rescans every
        // stored bean.
        this.updateBest(server);
    }

    private String buildKey(ServerBean server) {
        return String.format("%s:%d", server.getIp(), server.getPort());
    }

    /**
     * Resolution and touch mode are copied only when non-null. The other fields are always copied,
     * so a null password also sets the bean's remark to null.
     */
    private void fillBean(ServerBean server) {
        if (server != null) {
            if (this.resolution != null) {
                server.setResolutionKey(this.resolution);
            }
            if (this.touchMode != null) {
                server.setTouchMode(this.touchMode);
            }
            server.setRemark(this.password);
            server.setOsAcct(this.osAccount);
            server.setOsPwd(this.osPassword);
            server.setOsDomain(this.osDomain);
            server.setPersonalCode(this.credentials);
        }
    }

    /**
     * The returned list is a new list, but it holds the same bean objects, which fillBean updates
     * in place.
     */
    public List<ServerBean> getServerList() {
        List<ServerBean> list;
        synchronized (this.items) {
            if (this.cleared) {
                list = new ArrayList<ServerBean>(this.backupItems.values());
            } else {
                list = new ArrayList<ServerBean>(this.items.values());
            }
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            ServerBean server = list.get(i);
            this.fillBean(server);
        }
        return list;
    }

    // ======== Utility

    public static int rankOf(ServerBean server) {

        // Bit 1 is set for workType 2 and bit 0 for offline, giving ranks 0 to 3. For example, an
        // offline workType-2 bean gives (1 << 1) | 1 = 3.
        return (server.getWorkType() == 2 ? 1 : 0) << 1
                | (!server.isOnline() ? 1 : 0);
    }

    // =========== Filters & Comparator

    public static class ModeFilter extends ItemFilter<ServerListItem> {

        private int mode;

        public ModeFilter(ItemFilter<ServerListItem> next) {
            super(next);
            this.mode = 0;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * An item with no best server matches in every mode. Mode 0 matches nothing else. Mode 1
         * matches groups and mode 2 non-groups. Mode 3 matches RDP types other than 1, mode 4
         * matches RDP types up to 1, and any other mode matches nothing.
         */
        @Override
        protected boolean matches(ServerListItem object) {
            ServerBean server = object.getBestServer();
            if (server == null) {
                return true;
            }

            switch (this.mode) {
            case 0:
                return false;
            case 1:
                return server.isGroup();
            case 2:
                return !server.isGroup();
            case 3:
                return server.getRdpType() != 1;
            case 4:
                return server.getRdpType() <= 1;
            }

            return false;
        }

    }

    public static class OfflineFilter extends ItemFilter<ServerListItem> {

        @Override
        protected boolean matches(ServerListItem object) {
            ServerBean server = object.getBestServer();
            // Items with no best server count as offline.
            return server == null || !server.isOnline();
        }

    }

    /**
     * Orders online before offline, then lower RDP type, then non-groups before groups, then names
     * A to Z ignoring case. Both items need a best server with a name, and comparing also writes
     * each item's settings into its best bean.
     */
    public static class OnlineFirstComparator implements Comparator<ServerListItem> {

        @Override
        public int compare(ServerListItem lhs, ServerListItem rhs) {

            int c = 0;
            ServerBean l = lhs.getBestServer();
            ServerBean r = rhs.getBestServer();

            if (l.isOnline() != r.isOnline()) {
                c = l.isOnline() ? -1 : (r.isOnline() ? 1 : 0);
                return c;
            }

            // lower RDP type first
            c = l.getRdpType();
            c = c < r.getRdpType() ? -1 : (c > r.getRdpType() ? 1 : 0);
            if (c != 0) {
                return c;
            }

            if (l.isGroup() != r.isGroup()) {
                c = l.isGroup() ? 1 : -1;
                return c;
            }

            String lhsName = l.getName();
            String rhsName = r.getName();
            // The arguments are swapped and the sign is flipped, which gives plain ascending
            // order. For "alpha" and "Beta", "Beta".compareToIgnoreCase("alpha") is positive, so
            // the result is -1 and "alpha" sorts first.
            c = rhsName.compareToIgnoreCase(lhsName);
            return c < 0 ? 1 : (c > 0 ? -1 : 0);
        }
    }

    /**
     * Online items come first, then names A to Z ignoring case, using the same swapped compare as
     * OnlineFirstComparator.
     */
    public static class NameComparator implements Comparator<ServerListItem> {

        @Override
        public int compare(ServerListItem lhs, ServerListItem rhs) {
            int c = 0;
            ServerBean l = lhs.getBestServer();
            ServerBean r = rhs.getBestServer();

            String lhsName = l.getName();
            String rhsName = r.getName();
            if (l.isOnline() != r.isOnline()) {
                c = l.isOnline() ? -1 : (r.isOnline() ? 1 : 0);
                return c;
            }

            c = rhsName.compareToIgnoreCase(lhsName);
            return c < 0 ? 1 : (c > 0 ? -1 : 0);
        }
    }

}
