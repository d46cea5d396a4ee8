/*
 * Handles messages for a ServerListProbe on the thread of the looper it was created with. Message
 * 0 takes a ProbeRequest and clears a flag from it. Once no flags are left, every item in probeMap
 * recomputes its best server, items not updated since the request's timestamp are dropped, and
 * observers get each kept item and then "probe-finished". Message 1 merges stored fields from
 * manager.serverList into an incoming ServerBean before adding it. Message 2 adds every registered
 * bean. Every probeMap change is made while holding the map's lock.
 */
package com.galsario.remote.serverlist;

import android.os.Handler;
import android.os.Message;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.policy.ProductPolicy;

import java.util.Iterator;

class ServerListHandler extends Handler {
    final ServerListProbe manager;

    ServerListHandler(ServerListProbe manager) {
        this.manager = manager;
    }

    /**
     * Adds the bean to the existing item for its server, or creates a new item keyed by uid. The
     * put happens under the probeMap lock, and dataset observers are notified on every call,
     * whichever branch ran.
     */
    private void upsertServer(ServerBean server) {
        ServerListItem item = this.manager.getProbe(server);
        if (item != null) {
            item.putServer(server, manager.getContext());
        } else {
            item = new ServerListItem(manager.getContext(), server);
            synchronized (this.manager.probeMap) {
                this.manager.probeMap.put(server.getUid(), item);
            }
        }
        this.manager.dataSetObservable.notifyChanged();
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 0: { // MSG_PROBE_OVER
                final ServerListProbe.ProbeRequest probeContext = (ServerListProbe.ProbeRequest) msg.obj;
                final int flag = msg.arg1;
                ServerListProbe.LOG.trace("MSG_PROBE_OVER flag:{}, ctx:{}", flag, probeContext);
                // The sweep below runs only when clearFlags reports no flags left. Earlier
                // MSG_PROBE_OVER messages for the same request only clear their own flag and
                // change nothing else.
                if (probeContext.clearFlags(flag) == 0) {
                    // when all probe-tasks are done
                    ServerListProbe.LOG.trace("MSG_PROBE_OVER");

                    // we need to remove outdated data
                    synchronized (this.manager.probeMap) {
                        // An explicit Iterator is used so that it.remove() can drop stale entries
                        // during the loop without a ConcurrentModificationException.
                        for (final Iterator<ServerListItem> it = this.manager.probeMap.values().iterator(); it.hasNext(); ) {
                            final ServerListItem item = it.next();
                            // The best server is recomputed before the age check, so observers of
                            // kept items see the current best.
                            item.selectBest();

                            // lastUpdated is set from SystemClock.elapsedRealtime() by putServer,
                            // so this comparison is only meaningful if the request timestamp comes
                            // from the same clock. An item that had no putServer since the probe
                            // started is removed.
                            if (item.getLastUpdated() < probeContext.getTimestamp()) {
                                ServerListProbe.LOG.trace("ServerListManager::handleMessage will remove item:<"
                                        + item
                                        + "> ctx.getTimestamp:"
                                        + probeContext.getTimestamp());
                                it.remove();
                            } else {
                                this.manager.setChanged();
                                this.manager.notifyObservers(item);
                            }
                        }
                    }

                    this.manager.dataSetObservable.notifyChanged();
                    // started is cleared before "probe-finished" is sent, so an observer that
                    // reacts to it sees the probe as no longer running.
                    this.manager.started = false;
                    this.manager.setChanged();
                    this.manager.notifyObservers("probe-finished");

                    // dump native allocations for debugging
                    JNILib.nativeDebugDumpAlloc();
                }
                break;
            }
            case 1: { // update a registered item
                final ServerBean server = (ServerBean) msg.obj;

                // When the policy requires a password, the incoming bean takes the stored name of
                // each same-uid bean. If several match, the last one wins.
                if (ProductPolicy.PolicyProvider.getPolicy().requiresPassword()) {
                    for (ServerBean sb : this.manager.serverList) {
                        if (server.hasSameUid(sb)) {
                            server.setName(sb.getName());
                        }
                    }
                }

                // The probe key and server pack are always taken from a same-uid stored bean. The
                // relay key and address are copied only when IP and port both match, so the same
                // uid seen on another port keeps its own address.
                for (ServerBean sb : this.manager.serverList) {
                    if (server.hasSameUid(sb)) {
                        server.setProbeKey(sb.getProbeKey());
                        server.setServerPack(sb.getServerPack());
                        if (server.hasSameIp(sb) && server.hasSamePort(sb)) {
                            server.setRelayKey(sb.getRelayKey());
                            server.setAddress(sb.getAddress());
                        }
                    }
                }
                this.upsertServer(server);

                break;
            }
            case 2: { // MSG_PROBE_GET_REG_ITEM
                ServerListProbe.LOG.trace("MSG_PROBE_GET_REG_ITEM");
                // Each upsert already notifies observers, so the extra notification after the loop
                // only matters when serverList is empty.
                for (ServerBean server : this.manager.serverList) {
                    this.upsertServer(server);
                }
                this.manager.dataSetObservable.notifyChanged();
                break;
            }
            default:
                break;
        }

    }
}
