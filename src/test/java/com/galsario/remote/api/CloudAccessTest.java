/*
 * Drives CloudAccess.execute with each request id and checks, through the request log of a private
 * CloudServer, which HTTP calls each returned task makes and which status each gets. setUp clears
 * the app's singletons, gives the device an ANDROID_ID, starts that server and sets the client
 * credentials on a newly built CloudAccess. tearDown stops the server, requests the shared one
 * again and clears the feature list, user holder and product line that the tests change. Tasks run
 * through run, which waits on a latch for onTaskDone, or through sends, which also compares the
 * slice of the log added during the task. The other tests cover host parsing, promo and wake
 * requests, licence decisions and the notification kept after a 500.
 */
package com.galsario.remote.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.galsario.remote.bean.PromoInfo;
import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.cloud.portal.FeatureChecker;
import com.galsario.remote.cloud.portal.FulongUserHolder;
import com.galsario.remote.cloud.request.TeamsRequest;
import com.galsario.remote.cloud.xml.FulongTeam;
import com.galsario.remote.cloud.xml.FulongTeams;
import com.galsario.remote.crypto.HashUtil;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.task.Task;
import com.galsario.remote.task.cloud.ProgressTask;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudServer;
import stubs.engine.Engine;

/**
 * The cloud request engine as the other parts call it: CloudAccess.execute(id, ...) and the task
 * it returns, against a stand-in of its own (the tasks change the accounts).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccessTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A server for this class alone, because the tasks change its accounts; it is started in setUp
     * and stopped in tearDown.
     */
    private CloudServer own;
    private CloudAccess access;

    @Before
    public void setUp() throws Exception {
        // freshApp must run before getInstance, so that CloudAccess is built anew for this test
        // instead of being reused from an earlier one.
        StandInLogin.freshApp();
        // Gives the device a fixed ANDROID_ID, because Robolectric leaves it unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7c0a11cafe0001");
        own = CloudServer.start();
        access = CloudAccess.getInstance(app);
        access.setClientId("tester@example.com");
        access.setSecret("Passw0rd");
    }

    @After
    public void tearDown() throws Exception {
        own.stop();
        // Once this class's own server is stopped, the shared server is requested again for later
        // tests.
        CloudServer.shared();
        FeatureChecker.getInstance().clearFeatureList();
        FulongUserHolder.resetUser();
        ProductPolicy.PolicyProvider.setProductLine(null);
    }

    /** Runs the task as LoginManager's waiter does and returns every state it reported. */
    private static List<Task.TaskStatus> run(Task task) throws Exception {
        // Listener callbacks may come from the task's thread, so the list is synchronized; the
        // latch counts down once, in onTaskDone.
        final List<Task.TaskStatus> states = Collections.synchronizedList(new ArrayList<Task.TaskStatus>());
        final CountDownLatch done = new CountDownLatch(1);
        task.setListener(new Task.TaskListener() {
            @Override
            public void onTaskState(Task t, Task.TaskStatus state) {
                states.add(state);
            }

            @Override
            public void onTaskDone(Task t) {
                done.countDown();
            }
        });
        task.execute();
        // Waits at most 30 seconds, so a task that never reports done fails the test instead of
        // hanging it.
        assertTrue("task not done", done.await(30, TimeUnit.SECONDS));
        return states;
    }

    /** Runs the task and checks the requests the stand-in served for it ("METHOD path status"). */
    private Task.TaskStatus sends(Task task, String... served) throws Exception {
        // Only requests logged after this point are compared, so earlier calls in the same test do
        // not count; the comparison is exact and ordered, so an extra, missing or reordered
        // request fails.
        int before = own.requests().size();
        List<Task.TaskStatus> states = run(task);
        List<String> requests = own.requests();
        assertEquals(Arrays.asList(served), requests.subList(before, requests.size()));
        // Returns the last state the task reported; a task that reported none would make this get
        // throw.
        return states.get(states.size() - 1);
    }

    private static String sha1(String s) throws Exception {
        // Hex of the SHA-1 of the string's bytes in the platform default charset; ids 101 and 102
        // take values in this form.
        return ByteUtils.bytesToHex(HashUtil.sha1(s.getBytes()));
    }

    @Test
    public void everyTaskSendsItsRequests() throws Exception {
        // Each call below covers one request id: the arguments execute takes for it and the exact
        // requests, as method, path and status, that its task sends.
        String api = "/api/fulong/v2/";
        // Engine.computer gives the uid of a named computer; these uids appear in the paths of ids
        // 4, 9, 13 and 104.
        String office = Engine.computer("office").uid;
        String sleeping = Engine.computer("sleeping").uid;

        sends(access.execute(1, "made@example.com", "Secr3tPass", "Secr3tPass"), "POST " + api + "user 200");
        // Id 2 makes three calls in this order: verify, then features, then getpolicy.
        sends(access.execute(2), "POST " + api + "verify 200", "GET " + api + "features 200", "GET " + api + "getpolicy 200");
        Task.TaskStatus list = sends(access.execute(3), "GET " + api + "servers.xml 200");
        assertTrue(list.extraData.containsKey("BUNDLE_KEY_SEVERS"));
        sends(access.execute(4, office), "GET " + api + "relaysrc 200");
        sends(access.execute(5), "GET " + api + "features 200");
        List<NameValuePair> receipt = Arrays.<NameValuePair>asList(new BasicNameValuePair("order", "GPA.1"));
        // purchases stay refused: the stand-in accepts none unless a test says so
        assertEquals(3, sends(access.execute(6, receipt), "POST " + api + "verify 200", "POST " + api + "purchase 402").taskState);
        // Id 7 yields no task: execute returns null for it.
        assertNull(access.execute(7));
        sends(access.execute(8, "tester@example.com"), "GET " + api + "reset 200");
        sends(access.execute(9, sleeping), "DELETE " + api + "rmsrs/" + sleeping + " 200");
        sends(access.execute(10, 7, "SPRING"), "POST " + api + "getPromoCode 416");
        // The listener fails the test if it is ever called, so id 12 must report no price when the
        // server answers 402.
        ProgressTask.ProgressListener prices = (sku, price) -> {
            throw new AssertionError("no price was offered");
        };
        sends(access.execute(12, prices, "gp", "xpad_1m"), "GET " + api + "price 402");
        // The teams come back as a FulongTeams stored under BUNDLE_KEY_TEAMS in the final state's
        // extra data.
        FulongTeams teams = (FulongTeams) sends(access.execute(14), "GET " + api + "teams 200")
                .extraData.getSerializable("BUNDLE_KEY_TEAMS");
        List<String> names = new ArrayList<String>();
        for (FulongTeam t : teams.getTeams()) {
            names.add(t.getName() + ":" + t.getUser_role() + ":" + t.getTime_left());
        }
        // Each entry joins name, role and time left, in the order the server lists the teams.
        assertEquals(Arrays.asList("Design Team:admin:365", "Support:member:30", "Archive:member:0"), names);
        sends(access.execute(100, "team"), "GET " + api + "group/team.xml 200");
        // Ids 101 and 102 send the account and the hashed code, then either "0" or the hashed new
        // password; after 102 the server holds a password for that account.
        sends(access.execute(101, "newcomer@example.com", sha1("K7Q2-M9XD"), "0"), "PUT " + api + "activate 200");
        sends(access.execute(102, "newcomer@example.com", sha1("K7Q2-M9XD"), sha1("N3wPassw0rd")),
                "POST " + api + "initpassword 200");
        assertTrue(own.hasPassword("newcomer@example.com"));
        sends(access.execute(103), "GET " + api + "getpolicy 200");
        sends(access.execute(104, office), "GET " + api + "wol/" + office + ".xml 200");
    }

    /** What the enterprise screens' URL field may hold, and where the requests then go. */
    @Test
    public void serverUrlFormsGiveTheRequestAddress() throws Exception {
        // Pairs of field text and the URI TeamsRequest builds from it: a bare host gets https and
        // port 443, an explicit port is kept, a path in the field is dropped, and plain http gets
        // port 80.
        String[][] forms = {
                {"cloud.example.com", "https://cloud.example.com:443/api/fulong/v2/teams"},
                {"cloud.example.com:8443", "https://cloud.example.com:8443/api/fulong/v2/teams"},
                {"https://cloud.example.com/portal/", "https://cloud.example.com:443/api/fulong/v2/teams"},
                {"http://10.0.0.5", "http://10.0.0.5:80/api/fulong/v2/teams"},
        };
        for (String[] form : forms) {
            access.setHost(form[0]);
            // The field text is the assertion message, so a failure names the form that broke.
            assertEquals(form[0], form[1], new TeamsRequest(access).buildUri().toString());
        }
    }

    @Test
    public void promoUseAndRemoteWakeSendTheirPut() throws Exception {
        PromoInfo promo = new PromoInfo();
        promo.promoCode = "SPRING-2026";
        // the stand-in knows no promotion code: 416 with its result
        assertEquals(416, sends(access.execute(11, promo), "PUT /api/fulong/v2/usePromoCode 416").apiState);

        String sleeping = Engine.computer("sleeping").uid;
        assertFalse(Engine.computer("sleeping").isOnline());
        // The sleeping computer starts offline; a 200 to the wake PUT leaves taskState 1 and the
        // computer online.
        Task.TaskStatus woken = sends(access.execute(13, sleeping), "PUT /api/fulong/v2/remotewake/" + sleeping + " 200");
        assertEquals(1, woken.taskState);
        assertTrue(Engine.computer("sleeping").isOnline());
    }

    @Test
    public void licencesAreOnlyThoseTheServiceGrants() throws Exception {
        // The product line is set first because it changes the feature decision, as the switch to
        // STE below shows; tearDown puts it back to null.
        ProductPolicy.PolicyProvider.setProductLine(AppConfig.ProductEdition.STP);
        FeatureChecker features = FeatureChecker.getInstance();
        // Id 2 signs in and loads the features; with nothing granted yet, there is neither access
        // nor a trial plan.
        run(access.execute(2));
        assertFalse(features.hasFeatureAccess());
        assertFalse(features.hasTrialPlan());

        // A grant whose last argument is 0 still gives no access after id 5 refreshes the
        // features; the same grant with 30 does.
        own.grantFeature("tester@example.com", "xpad", "paid", 0);
        run(access.execute(5));
        assertFalse("expired", features.hasFeatureAccess());

        own.grantFeature("tester@example.com", "xpad", "paid", 30);
        run(access.execute(5));
        assertTrue(features.hasFeatureAccess());

        // the enterprise edition has the features by its policy
        features.clearFeatureList();
        ProductPolicy.PolicyProvider.setProductLine(AppConfig.ProductEdition.STE);
        // With the list cleared and no refresh, switching the product line to STE is enough to
        // make hasFeatureAccess true.
        assertTrue(features.hasFeatureAccess());
    }

    @Test
    public void serviceTroubleAfterA500IsKeptAsTheNotification() throws Exception {
        // With maintenance text set, verify answers 500 and the task then fetches a status XML
        // whose path comes from the default locale with '_' turned into '-', so en_US becomes
        // en-US.
        own.setMaintenance("Scheduled maintenance until 10:00");
        sends(access.execute(2), "POST /api/fulong/v2/verify 500", "GET /be-status/"
                + Locale.getDefault().toString().replace('_', '-') + "/galsario2/be-status.xml 200");
        assertTrue(FulongUserHolder.hasNotification());
        assertEquals("Scheduled maintenance until 10:00", FulongUserHolder.getUser().getNotification().getInfo().getText());

        FulongUserHolder.resetUser();
        run(access.execute(3));
        // After the user is reset, a list request (id 3) also restores the same notification text
        // while maintenance is set.
        assertEquals("Scheduled maintenance until 10:00", FulongUserHolder.getUser().getNotification().getInfo().getText());
    }
}
