/*
 * Robolectric tests that drive the phone settings activities: the hub in this package and the
 * single-screen activities it starts for the account, general, experimental, manual-address and
 * account-info settings. Each test resets process-wide state for one edition with
 * SettingsScreens.fresh, reaches the hub by tapping the computer list's notification banner or by
 * building it directly after sign-in, and then builds every started screen by hand from the intent
 * the hub recorded, because Robolectric records started activities without launching them.
 * Asynchronous work is waited on through SettingsScreens.idle and until. tearDown restores the
 * static tracking switch and product line so they do not leak into later tests in the same JVM.
 */
package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsario.remote.MainActivity;
import com.galsario.remote.bean.ServerAddress;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.utils.AppConfig.ProductEdition;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.cloud.CloudServer;

/**
 * The phone settings set (one activity a screen), which the list's notification banner opens
 * (MainActivity.openSettings).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsTest {

    @After
    public void tearDown() {
        // The advanced-screen test switches tracking on, and it stays on for later tests unless it
        // is switched off here.
        TrackingAgent.setEnabled(false);
        ProductPolicy.PolicyProvider.setProductLine(null);
    }

    /**
     * Casts the found view, so an id that is missing throws NullPointerException and an id that is
     * not a TextView throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the hub's row with this key; returns the one screen it starts. */
    private static Intent tap(PreferenceSettings hub, String key) {
        ListView rows = hub.getListView();
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is cast to a Preference, so the hub's list must hold only
            // preferences or the cast fails before any key is compared.
            if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
                shadowOf(rows).performItemClick(i);
                // The click records the started intent on the hub's shadow, and this call reads it
                // from the queue.
                Intent started = shadowOf(hub).getNextStartedActivity();
                // Checks that the click started exactly one screen, so the queue must already be
                // empty before tap is called.
                assertNull(shadowOf(hub).getNextStartedActivity());
                return started;
            }
        }
        // Reached when the current edition's hub has no row with this key.
        throw new AssertionError("no row " + key);
    }

    /** Signs in, then taps the list's notification banner (the account has a notification). */
    private static ActivityController<PreferenceSettings> openFromBanner() throws Exception {
        // list() signs in and builds the computer list; its started-activity queue has already
        // been cleared, so only the banner's start is read below.
        MainActivity list = SettingsScreens.list().get();
        View banner = list.findViewById(R.id.l_notification);
        // performClick would still fire on a hidden view, so visibility is asserted first to prove
        // the banner is really shown.
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The extra set to true is what makes the hub open the account screen by itself, as the
        // first test checks.
        assertTrue(intent.getBooleanExtra("showNotification", false));
        return Robolectric.buildActivity(PreferenceSettings.class, intent).setup();
    }

    @Test
    public void bannerOpensTheSettingsAtTheAccountAndEachRowItsScreen() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        PreferenceSettings hub = openFromBanner().get();
        // On the banner's extra, the hub starts the account screen for a result with request code
        // 109.
        ShadowActivity.IntentForResult account = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(FragmentGalsarioAccount.class.getName(), account.intent.getComponent().getClassName());
        assertEquals(109, account.requestCode);
        // The same start also appears in the plain started-activity queue, which is read
        // separately from the for-result queue.
        assertEquals(account.intent, shadowOf(hub).getNextStartedActivity());
        // Draining that queue matters because tap asserts that each tap starts exactly one screen.
        assertNull(shadowOf(hub).getNextStartedActivity());

        assertEquals(FragmentGalsarioAccount.class.getName(), tap(hub, "galsario_account").getComponent().getClassName());
        Intent intent = tap(hub, "general_preferences");
        FragmentGeneral general = Robolectric.buildActivity(FragmentGeneral.class, intent).setup().get();
        // On STE the general screen lists 8 preferences, one of which is the two-finger trackpad
        // switch.
        assertEquals(8, general.getPreferenceScreen().getPreferenceCount());
        assertTrue(general.getPreferenceScreen().findPreference("SP_KEY_2FINGER_SWITCH_TRACKPAD") != null);

        intent = tap(hub, "experimental_preferences");
        FragmentExperimental advanced = Robolectric.buildActivity(FragmentExperimental.class, intent).setup().get();
        // The send-log button starts a chooser rather than a mail app directly.
        advanced.findViewById(R.id.send_log_btn).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(advanced).getNextStartedActivity().getAction());
    }

    @Test
    public void signOutOnTheAccountScreenGoesBackToLogin() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        ActivityController<PreferenceSettings> hub = openFromBanner();
        // Takes the account intent the banner queued, which the first test showed is also in the
        // plain queue.
        Intent intent = shadowOf(hub.get()).getNextStartedActivity();
        FragmentGalsarioAccount account = Robolectric.buildActivity(FragmentGalsarioAccount.class, intent).setup().get();
        // Lets the account screen load the signed-in credentials before its fields are read.
        SettingsScreens.idle();
        assertEquals(SettingsScreens.EMAIL, text(account, R.id.email_text));
        assertEquals(SettingsScreens.PASSWORD, text(account, R.id.password_text));
        assertEquals(account.getString(R.string.oobe_loggedin_hit), text(account, R.id.log_stat));

        account.findViewById(R.id.sign_out_btn).performClick();
        Intent login = shadowOf(account).getNextStartedActivity();
        assertEquals(STELoginActivity.class.getName(), login.getComponent().getClassName());
        // Result 1 is set before the screen finishes, and it starts the STE login screen.
        assertEquals(1, shadowOf(account).getResultCode());
        assertTrue(account.isFinishing());
        // Sign-out completes asynchronously, so the test polls through StandInLogin.until with a
        // bound of 30000.
        SettingsScreens.until(() -> !SettingsScreens.signedIn());

        // the hub hands result 1 on to the list, which shows the login screen
        shadowOf(hub.get()).receiveResult(intent, 1, null);
        // The hub copies the account screen's result 1 into its own result and finishes.
        assertEquals(1, shadowOf(hub.get()).getResultCode());
        assertTrue(hub.get().isFinishing());
    }

    @Test
    public void advancedScreenShowsTheTrackingRecordsOnSte() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        // Tracking must be enabled and initialised, and one event recorded, before the advanced
        // screen is built so that its log table can include the event.
        TrackingAgent.setEnabled(true);
        TrackingAgent.init(RuntimeEnvironment.getApplication());
        TrackingAgent.recordEvent(RuntimeEnvironment.getApplication(), "session", "connect", "Office PC");
        SettingsScreens.signIn();
        // Built without the banner's intent, this hub starts no account screen, so tap's
        // single-start check holds.
        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        Intent intent = tap(hub, "experimental_preferences");
        FragmentExperimental advanced = Robolectric.buildActivity(FragmentExperimental.class, intent).setup().get();
        TableLayout table = (TableLayout) advanced.findViewById(R.id.log_table);

        // The first click shows the log table and the second click hides it again.
        advanced.findViewById(R.id.view_log_btn).performClick();
        assertEquals(View.VISIBLE, table.getVisibility());
        // The newest record is the last row; its column 2 holds the event's "session" and its
        // column 4 holds "Office PC".
        TableRow last = (TableRow) table.getChildAt(table.getChildCount() - 1);
        assertEquals("session", ((TextView) last.getChildAt(2)).getText().toString());
        assertEquals("Office PC", ((TextView) last.getChildAt(4)).getText().toString());
        advanced.findViewById(R.id.view_log_btn).performClick();
        assertEquals(View.GONE, table.getVisibility());
    }

    @Test
    public void personalEditionOpensManualAddressesAndAccountInfo() throws Exception {
        SettingsScreens.fresh(ProductEdition.STP);
        CloudServer.shared().grantFeature(SettingsScreens.EMAIL, "tp", "trial", 10);
        PreferenceSettings hub = openFromBanner().get();
        // Drains the banner's account start so that tap sees only the address screen; the intent
        // is used again below to build the account screen.
        Intent accountIntent = shadowOf(hub).getNextStartedActivity();

        Intent intent = tap(hub, "advanced_preferences");
        FragmentSpecifyIP addresses = Robolectric.buildActivity(FragmentSpecifyIP.class, intent).setup().get();
        ((EditText) addresses.findViewById(R.id.advanced_ip_text)).setText("192.0.2.20");
        addresses.findViewById(R.id.advanced_add_btn).performClick();
        SettingsScreens.idle();
        ListView list = (ListView) addresses.findViewById(R.id.ip_list_view);
        // The address just added follows one existing entry, so it sits at position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("192.0.2.20", ((ServerAddress) list.getAdapter().getItem(1)).getHost());

        FragmentGalsarioAccount account = Robolectric.buildActivity(FragmentGalsarioAccount.class, accountIntent).setup().get();
        account.findViewById(R.id.accountifo_link).performClick();
        Intent infoIntent = shadowOf(account).getNextStartedActivity();
        FragmentAccountInfo info = Robolectric.buildActivity(FragmentAccountInfo.class, infoIntent).setup().get();
        ViewGroup teams = (ViewGroup) info.findViewById(R.id.fragment_accountinfo);
        // Team rows arrive asynchronously; the 4 children are child 0 followed by three teams, and
        // Archive is the last of these and has expired.
        SettingsScreens.until(() -> teams.getChildCount() == 4);
        assertEquals("Archive", ((TextView) teams.getChildAt(3).findViewById(R.id.team_name)).getText().toString());
        assertEquals(info.getString(R.string.account_info_team_state_expired),
                ((TextView) teams.getChildAt(3).findViewById(R.id.team_status)).getText().toString());
    }
}
