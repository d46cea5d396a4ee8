/*
 * Tests ServerListProbe, the singleton whose observers and data-set observable the server list
 * relies on. setUp resets app state and gives the CloudAccess singleton a client id and pinned
 * host. It then gets the probe and starts native discovery, the order MainActivity.onCreate uses.
 * tearDown stops the probe and closes discovery so no reader thread outlives a test. The tests
 * cover three things: one Observer notification per finished round, invalidation only when the
 * account really changes, and the stop and start of the "ServerItemReader" thread.
 */
package com.galsario.remote.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DataSetObserver;

import com.galsario.remote.AppReset;
import com.galsario.remote.JNILib;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.StandInLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The probe's bookkeeping that the list's refreshes and restarts rest on (enterprise edition). */
@RunWith(RobolectricTestRunner.class)
public class ServerListProbeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServerListProbe probe;
    private CloudAccess access;

    @Before
    public void setUp() throws Exception {
        // Reset comes before any getInstance call so the singletons are rebuilt from a clean
        // state.
        AppReset.fresh();
        access = CloudAccess.getInstance(app);
        access.setClientId("tester@example.com");
        access.setPinnedHost("5e7c0a11-57a0-4d00-9e00-000000000001");
        probe = ServerListProbe.getInstance(app);
        // as MainActivity.onCreate
        JNILib.nativeDiscoveryInit();
    }

    @After
    public void tearDown() {
        probe.stopProbe();
        JNILib.nativeDiscoveryClose(true);
    }

    @Test
    public void roundWithNothingToProbeStillEnds() {
        final List<Object> told = new ArrayList<Object>();
        probe.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                told.add(arg);
            }
        });
        // StandInLogin.idle after each start lets that round finish before the next begins. Two
        // rounds must give exactly two "probe-finished" notifications even when nothing is probed.
        probe.startProbes(true);
        StandInLogin.idle();
        probe.startProbes(true);
        StandInLogin.idle();
        assertEquals("[probe-finished, probe-finished]", told.toString());
    }

    @Test
    public void sameAccountAgainKeepsTheList() {
        final boolean[] cleared = new boolean[1];
        probe.getDataSetObservable().registerObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                cleared[0] = true;
            }
        });
        probe.startProbe();
        probe.stopProbe();
        // The first start may itself invalidate the list, so the flag is cleared only after it.
        cleared[0] = false;

        // signed in again as the same account: equal values, other String objects
        access.setClientId(new String("tester@example.com"));
        access.setPinnedHost(new String("5e7c0a11-57a0-4d00-9e00-000000000001"));
        probe.startProbe();
        assertFalse(cleared[0]);

        // The client id changes while the probe is stopped and restarted. The restart must then
        // see a different account and invalidate the list.
        access.setClientId("other@example.com");
        probe.stopProbe();
        probe.startProbe();
        assertTrue(cleared[0]);
    }

    @Test
    public void stopEndsTheReaderAndStartMakesANewOne() throws Exception {
        probe.startProbe();
        assertEquals(1, readers());
        probe.stopProbe();
        // The reader ends on its own thread after stopProbe, so the count is polled every 20 ms
        // for up to five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (readers() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, readers());
        probe.startProbe();
        // Exactly one reader after restart shows the old one is not reused and no second one piles
        // up.
        assertEquals(1, readers());
    }

    /**
     * Counts live threads named "ServerItemReader" across the whole JVM. A thread left by another
     * test with that name would be counted too.
     */
    private static int readers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += "ServerItemReader".equals(t.getName()) && t.isAlive() ? 1 : 0;
        }
        return n;
    }
}
