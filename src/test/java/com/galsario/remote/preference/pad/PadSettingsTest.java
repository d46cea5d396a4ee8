/*
 * Robolectric tests for the tablet settings hub, a PreferenceActivity whose headers load fragments
 * into the same activity. The hub is reached from MainActivity's menu or is built directly after
 * SettingsScreens.signIn. Tests check which headers each edition shows, that general settings
 * persist to AppPreferences and reach the stub Engine and the computer list, the account pane
 * (sign-out, reconnect, team list, network checks, clearing OS credentials), auth-failure dialogs
 * sent by broadcast, manual addresses with port checks, and the experimental pane. Because a
 * tapped header's fragment replaces the header list in one pane, most views are looked up on the
 * hub itself. The main field keeps the list activity so that tearDown can finish it.
 */
package com.galsario.remote.preference.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.remote.MainActivity;
import com.galsario.remote.bean.ServerAddress;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.dialog.LoginErrorDialog;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.SettingsScreens;
import com.galsario.remote.serverlist.DatabaseHelper;
import com.galsario.remote.serverlist.ServerListItem;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.AppConfig.ProductEdition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.cloud.CloudServer;
import stubs.engine.Engine;

/** The tablet settings set (preference/pad), opened from the computer list's menu. */
@RunWith(RobolectricTestRunner.class)
public class PadSettingsTest {

    /**
     * Set only by tests that open the computer list and null otherwise, which is why tearDown
     * checks it.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        if (main != null) {
            main.finish();
        }
        ProductPolicy.PolicyProvider.setProductLine(null);
    }

    /**
     * Header fragment class names in list order; asserting this list also fixes the positions that
     * SettingsScreens.header taps.
     */
    private static List<String> fragments(PreferenceActivity hub) {
        List<String> names = new ArrayList<String>();
        ListAdapter headers = hub.getListView().getAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            names.add(((PreferenceActivity.Header) headers.getItem(i)).fragment);
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Skips adapter items that are not ServerListItem and records each remaining item's best
     * server name, in list order.
     */
    private static List<String> shown(MainActivity main) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = ((ListView) main.findViewById(R.id.list_view)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ServerListItem) {
                names.add(((ServerListItem) adapter.getItem(i)).getBestServer().getName());
            }
        }
        return names;
    }

    /** Taps the preference with this key in the fragment's list. */
    private static void tap(PreferenceFragment fragment, String key) {
        // android.R.id.list is the fragment's own preference list.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter item is matched by identity with the object findPreference returns, so a
            // preference that is not in the adapter fails the lookup.
            if (list.getAdapter().getItem(i) == preference) {
                shadowOf(list).performItemClick(i);
                // Idling after the click lets the change's asynchronous effects, such as the
                // Engine option, finish before the caller asserts.
                SettingsScreens.idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    // The gateway's auth failure, as the app's broadcast brings it to the screen.
    private static void authFailure(Activity screen, String message) {
        // setPackage limits delivery to this app's receivers; the "Message" extra carries the
        // dialog text, and a null message is sent in one test.
        screen.sendBroadcast(new Intent("BC_BE_BASE_AUTH_FAILED").putExtra("Message", message)
                .setPackage(screen.getPackageName()));
        SettingsScreens.idle();
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first attached fragment of the type; FragmentManager.getFragments needs API
        // level 26.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void menuOpensTheSettingsHubWithTheEditionsHeaders() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        main = SettingsScreens.list().get();
        // The settings item starts the hub for a result with request code 1.
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PreferenceSettings.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class, started.intent).setup().get();
        // STE shows three headers: account, general and experimental.
        assertEquals(Arrays.asList(FragmentGalsarioAccount.class.getName(), FragmentGeneral.class.getName(),
                FragmentExperimental.class.getName()), fragments(hub));

        // the notification item opens the hub at the account
        shadowOf(main).clickMenuItem(R.id.menu_notification);
        // The notification item starts the hub with a plain start, not for a result.
        Intent notification = shadowOf(main).getNextStartedActivity();
        hub = Robolectric.buildActivity(PreferenceSettings.class, notification).setup().get();
        // That hub starts itself again, naming the account fragment in
        // PreferenceActivity.EXTRA_SHOW_FRAGMENT.
        Intent account = shadowOf(hub).getNextStartedActivity();
        assertEquals(FragmentGalsarioAccount.class.getName(),
                account.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        // Built from that intent, the hub opens straight on the account pane, so its email field
        // is shown after idling.
        hub = Robolectric.buildActivity(PreferenceSettings.class, account).setup().get();
        SettingsScreens.idle();
        assertTrue(hub.findViewById(R.id.email_text).isShown());

        // the personal edition adds the manual computer addresses
        ProductPolicy.PolicyProvider.setProductLine(ProductEdition.STP);
        // A product line set after fresh affects the next hub built; STP inserts FragmentSpecifyIP
        // at position 2, which moves experimental to position 3, and the STP tests below rely on
        // those positions.
        hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        assertEquals(Arrays.asList(FragmentGalsarioAccount.class.getName(), FragmentGeneral.class.getName(),
                FragmentSpecifyIP.class.getName(), FragmentExperimental.class.getName()), fragments(hub));
    }

    @Test
    public void generalSettingsAreSavedAndReachTheEngineAndTheList() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        ActivityController<MainActivity> list = SettingsScreens.list();
        main = list.get();
        // Offline computers are shown at first, so "Sleeping PC" is listed and Engine option 12 is
        // 1.
        SettingsScreens.until(() -> shown(main).contains("Sleeping PC"));
        assertEquals(Integer.valueOf(1), Engine.option(12));

        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent hubIntent = shadowOf(main).getNextStartedActivity();
        // The list is paused and stopped as it would be behind the hub, and it is restarted after
        // the hub closes.
        list.pause().stop();
        ActivityController<PreferenceSettings> hub = Robolectric.buildActivity(PreferenceSettings.class, hubIntent).setup();
        SettingsScreens.header(hub.get(), 1);
        FragmentGeneral general = fragment(hub.get(), FragmentGeneral.class);
        // Each tap toggles a checkbox that starts checked, so both values read false afterwards.
        tap(general, "SP_KEY_NETWORK_DEGRADATION");
        tap(general, "SP_KEY_SHOW_OFFLINE");
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        assertFalse(prefs.getNetworkDegradation());
        assertFalse(prefs.getShowOffline());
        // Turning off network degradation changes Engine option 12 from 1 to 0.
        assertEquals(Integer.valueOf(0), Engine.option(12));
        hub.pause().stop().destroy();

        // back on the list, offline computers are hidden
        shadowOf(main).receiveResult(hubIntent, Activity.RESULT_CANCELED, null);
        // Restarting the list after the cancelled result makes it reload using the new
        // show-offline value.
        list.restart().resume();
        SettingsScreens.until(() -> shown(main).contains("Office PC") && !shown(main).contains("Sleeping PC"));
    }

    @Test
    public void accountShowsTheSignedInAccountAndSignOutReturnsToLogin() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        SettingsScreens.signIn();
        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        // Header 0 is the account pane in every edition.
        SettingsScreens.header(hub, 0);
        assertEquals(SettingsScreens.EMAIL, text(hub, R.id.email_text));
        assertEquals(SettingsScreens.PASSWORD, text(hub, R.id.password_text));
        assertEquals(CloudServer.shared().httpsUrl(), text(hub, R.id.sc_url_text));
        assertEquals(hub.getString(R.string.oobe_loggedin_hit), text(hub, R.id.log_stat));

        hub.findViewById(R.id.sign_out_btn).performClick();
        SettingsScreens.idle();
        Intent login = shadowOf(hub).getNextStartedActivity();
        assertEquals(STELoginActivity.class.getName(), login.getComponent().getClassName());
        // Sign-out starts the STE login screen with DONOT_SIGNIN set to true.
        assertTrue(login.getBooleanExtra("DONOT_SIGNIN", false));
        SettingsScreens.until(() -> !SettingsScreens.signedIn());
    }

    @Test
    public void reconnectSignsInAgain() throws Exception {
        SettingsScreens.fresh(ProductEdition.STP);
        SettingsScreens.signIn();
        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        SettingsScreens.header(hub, 0);
        View reconnect = hub.findViewById(R.id.reconnect_button);
        // Reconnect stays disabled while the tester is signed in.
        assertFalse(reconnect.isEnabled());

        // The logout comes from outside the screen, and the pane notices it asynchronously, so the
        // test polls until reconnect is enabled.
        LoginManager.getInstance(hub).logout();
        SettingsScreens.until(() -> reconnect.isEnabled());
        assertEquals(hub.getString(R.string.oobe_notloggedin_hit), text(hub, R.id.log_stat));
        reconnect.performClick();
        // Both conditions are awaited: the new sign-in and the button turning disabled again.
        SettingsScreens.until(() -> SettingsScreens.signedIn() && !reconnect.isEnabled());
        assertEquals(hub.getString(R.string.oobe_loggedin_hit), text(hub, R.id.log_stat));
    }

    @Test
    public void accountInfoListsTheTeamsOfTheCloud() throws Exception {
        SettingsScreens.fresh(ProductEdition.STP);
        CloudServer.shared().grantFeature(SettingsScreens.EMAIL, "tp", "trial", 10);
        SettingsScreens.signIn();
        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        SettingsScreens.header(hub, 0);
        hub.findViewById(R.id.accountifo_link).performClick();
        // The account-info view may not exist yet when polling starts, so it is null-checked
        // before its children are counted.
        SettingsScreens.until(() -> hub.findViewById(R.id.fragment_accountinfo) != null
                && ((ViewGroup) hub.findViewById(R.id.fragment_accountinfo)).getChildCount() == 4);
        ViewGroup table = (ViewGroup) hub.findViewById(R.id.fragment_accountinfo);
        List<String> rows = new ArrayList<String>();
        // Starts at 1 because child 0 is not a team row.
        for (int i = 1; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.team_name)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.team_role)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.team_status)).getText());
        }
        String expired = hub.getString(R.string.account_info_team_state_expired);
        assertEquals(Arrays.asList("Design Team/admin/active", "Support/member/active", "Archive/member/" + expired), rows);
    }

    @Test
    public void authFailureWhileInSettingsLogsOut() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        SettingsScreens.signIn();
        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        authFailure(hub, "Session ended by the gateway");
        // The broadcast's message becomes the dialog text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Session ended by the gateway", shadowOf(dialog).getMessage().toString());

        // Confirming the dialog signs the tester out and starts the STE login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsScreens.idle();
        assertFalse(dialog.isShowing());
        Intent login = shadowOf(hub).getNextStartedActivity();
        assertEquals(STELoginActivity.class.getName(), login.getComponent().getClassName());
        SettingsScreens.until(() -> !SettingsScreens.signedIn());
    }

    @Test
    public void authFailureWithoutAMessageShowsTheGeneralTextNotTheLastOne() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        SettingsScreens.signIn();
        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        authFailure(hub, "Session ended by the gateway");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Dismissing hides the dialog but keeps the object, and the next failure shows that same
        // instance again.
        dialog.dismiss();
        authFailure(hub, null);
        assertTrue(dialog.isShowing());
        // With no message, the general error text replaces the previous gateway text rather than
        // leaving it in place.
        assertEquals(hub.getString(R.string.api_err_diag_desc), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void featureShopAndAccountInfoNeedTheNetwork() throws Exception {
        SettingsScreens.fresh(ProductEdition.STP);
        CloudServer.shared().grantFeature(SettingsScreens.EMAIL, "tp", "trial", 10);
        SettingsScreens.signIn();
        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        SettingsScreens.header(hub, 0);
        ConnectivityManager cm = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network disconnected so the pane's connectivity check fails for both links.
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }

        hub.findViewById(R.id.featureshop_link).performClick();
        SettingsScreens.idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error instanceof LoginErrorDialog && error.isShowing());
        // The negative button only closes the dialog.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SettingsScreens.idle();
        assertFalse(error.isShowing());

        hub.findViewById(R.id.accountifo_link).performClick();
        SettingsScreens.idle();
        // Account info shows the same error dialog instance and adds no FragmentAccountInfo.
        assertTrue(error.isShowing());
        assertTrue(hub.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof FragmentAccountInfo));
    }

    @Test
    public void clearAllForgetsTheSavedOsCredentials() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        SettingsScreens.signIn();
        Context app = RuntimeEnvironment.getApplication();
        ServerListProbe probe = ServerListProbe.getInstance(app);
        // The probe must run so that the stub's "Design Mac" becomes a list item whose V3 flag and
        // OS account can be set.
        probe.startProbe();
        probe.startProbes(false);
        SettingsScreens.until(() -> item(probe, "Design Mac") != null);
        ServerListItem design = item(probe, "Design Mac");
        design.setV3Enabled(true);
        design.setOsAccount("designer", app);

        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        SettingsScreens.header(hub, 0);
        // Clear-all asks for confirmation first, and only the positive button clears the data.
        hub.findViewById(R.id.clearall_osc_link).performClick();
        SettingsScreens.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsScreens.idle();
        // The same item object is checked, so clear-all changes the probe's live items.
        assertFalse(design.isV3Enabled());
        assertEquals(null, design.getOsAccount());
    }

    private static ServerListItem item(ServerListProbe probe, String name) {
        // Holds the list's monitor while it copies and scans the list; returns null until the
        // named item appears, which is what until polls for.
        synchronized (probe.getProbes()) {
            for (ServerListItem item : new ArrayList<ServerListItem>(probe.getProbes())) {
                if (name.equals(item.getBestServer().getName())) {
                    return item;
                }
            }
        }
        return null;
    }

    @Test
    public void manualAddressIsListedProbedAndDeleted() throws Exception {
        SettingsScreens.fresh(ProductEdition.STP);
        ActivityController<MainActivity> list = SettingsScreens.list();
        main = list.get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent hubIntent = shadowOf(main).getNextStartedActivity();
        list.pause().stop();
        ActivityController<PreferenceSettings> hub = Robolectric.buildActivity(PreferenceSettings.class, hubIntent).setup();
        // Header 2 is the manual-address pane only in STP.
        SettingsScreens.header(hub.get(), 2);
        ((EditText) hub.get().findViewById(R.id.advanced_ip_text)).setText("127.0.0.1");
        ((EditText) hub.get().findViewById(R.id.advanced_port_text)).setText("6790");
        // For port 6790 the hint names 6791 and 6792, the two ports after the typed one.
        assertEquals(hub.get().getString(R.string.settings_header_specify_ip_port_desc, 6791, 6792),
                text(hub.get(), R.id.advanced_port_text_desc));
        hub.get().findViewById(R.id.advanced_add_btn).performClick();
        SettingsScreens.idle();
        ListView addresses = (ListView) hub.get().findViewById(R.id.ip_list_view);
        // The added address follows one existing entry at position 0.
        assertEquals(2, addresses.getAdapter().getCount());
        ServerAddress added = (ServerAddress) addresses.getAdapter().getItem(1);
        assertEquals("127.0.0.1", added.getHost());
        assertEquals(6790, added.getPort());
        hub.pause().stop().destroy();

        // the list probes the stored address
        shadowOf(main).receiveResult(hubIntent, Activity.RESULT_CANCELED, null);
        list.restart().resume();
        // The list has not probed the address yet, which shows that a refresh is what starts the
        // handshake.
        assertFalse(Engine.handshakes().contains("127.0.0.1:6790"));
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // The stub Engine records each handshake as "host:port".
        SettingsScreens.until(() -> Engine.handshakes().contains("127.0.0.1:6790"));

        hub = Robolectric.buildActivity(PreferenceSettings.class, hubIntent).setup();
        SettingsScreens.header(hub.get(), 2);
        addresses = (ListView) hub.get().findViewById(R.id.ip_list_view);
        // getView builds row 1 on demand so its delete button can be clicked without laying out
        // the list.
        View row = addresses.getAdapter().getView(1, null, addresses);
        row.findViewById(R.id.advanced_del_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsScreens.idle();
        assertEquals(1, addresses.getAdapter().getCount());
        DatabaseHelper db = new DatabaseHelper();
        db.open(hub.get(), SettingsScreens.EMAIL);
        // After the only added address is deleted, the tester's store returns null instead of an
        // empty list.
        assertEquals(null, db.getAddedIps());
        db.close();
    }

    @Test
    public void experimentalSendsTheLogByMail() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        SettingsScreens.signIn();
        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        SettingsScreens.header(hub, 2);
        // The experimental preference list is hidden on STE.
        assertEquals(View.GONE, hub.findViewById(R.id.experimental_pref_list).getVisibility());
        hub.findViewById(R.id.send_log_btn).performClick();
        Intent chooser = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent of type message/rfc822.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void lowLatencyAudioIsSavedWhereOpenSlesIsPresent() throws Exception {
        SettingsScreens.fresh(ProductEdition.STP);
        // a device with OpenSL ES (the JVM has none)
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "openSlesAvailable", true);
        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        // Header 3 is the experimental pane in STP.
        SettingsScreens.header(hub, 3);
        ListView list = (ListView) hub.findViewById(R.id.experimental_pref_list);
        // Robolectric does not lay views out on its own, so the list is measured and laid out to
        // create its child rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        assertEquals(hub.getString(R.string.settings_low_latency_audio_support),
                ((TextView) list.getChildAt(1).findViewById(R.id.prefTitle)).getText().toString());
        shadowOf(list).performItemClick(1);
        // One click saves the low-latency setting as true and ticks the row's checkbox.
        assertTrue(new AppPreferences(hub).getLowLatencyAudioSupport());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.prefCheckbox)).isChecked());
    }

    @Test
    public void openingGeneralKeepsTheValuesTheAppReads() throws Exception {
        for (ProductEdition edition : new ProductEdition[] {ProductEdition.STE, ProductEdition.STP}) {
            SettingsScreens.fresh(edition);
            AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
            // Values are read before the hub opens, so the assertions show that opening the
            // general pane changes neither of them.
            boolean degradation = prefs.getNetworkDegradation();
            boolean offline = prefs.getShowOffline();
            PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
            SettingsScreens.header(hub, 1);
            PreferenceFragment general = fragment(hub, FragmentGeneral.class);
            assertEquals(edition.name(), degradation, prefs.getNetworkDegradation());
            assertEquals(edition.name(), offline, prefs.getShowOffline());
            // The checkbox shows the stored value instead of a default.
            assertEquals(degradation, ((android.preference.CheckBoxPreference)
                    general.findPreference("SP_KEY_NETWORK_DEGRADATION")).isChecked());
        }
        // the personal edition's run-in-background list shows the label of the stored seconds
        AppConfig.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SP_KEY_RUN_BACKGROUND", "900").commit();
        // Built under the loop's last edition, STP.
        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        SettingsScreens.header(hub, 1);
        ListView list = (ListView) fragment(hub, FragmentGeneral.class).getView().findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        // The stored value "900" selects index 2 of the run-in-background labels.
        assertEquals(hub.getResources().getStringArray(R.array.entry_list_run_background_pref)[2],
                ((TextView) list.findViewById(R.id.rib_value)).getText().toString());
    }

    @Test
    public void manualAddressNeedsAnAddressAndAValidPortAndIsKeptOnce() throws Exception {
        // not signed in: the addresses of the device's own store
        SettingsScreens.fresh(ProductEdition.STP);
        // Without sign-in, addresses go to the device's own store.
        PreferenceSettings hub = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
        SettingsScreens.header(hub, 2);
        EditText ip = (EditText) hub.findViewById(R.id.advanced_ip_text);
        EditText port = (EditText) hub.findViewById(R.id.advanced_port_text);
        View add = hub.findViewById(R.id.advanced_add_btn);
        // The port starts at 6783, and add stays disabled while no address is typed.
        assertEquals("6783", port.getText().toString());
        assertFalse(add.isEnabled());
        String portError = hub.getString(R.string.settings_header_specify_ip_port_err);
        ip.setText("192.0.2.10");
        // 0 is below the port range, 65536 is above 65535, the long value does not fit an int, and
        // "80a" is not a number; each one disables add and shows the port error.
        for (String bad : new String[] {"0", "65536", "99999999999", "80a"}) {
            port.setText(bad);
            assertFalse(bad, add.isEnabled());
            assertEquals(bad, portError, text(hub, R.id.advanced_port_text_desc));
        }
        // An empty port is accepted and enables add.
        port.setText("");
        assertTrue(add.isEnabled());
        add.performClick();
        ip.setText("192.0.2.10");
        port.setText("6783");
        add.performClick();
        SettingsScreens.idle();
        ListView addresses = (ListView) hub.findViewById(R.id.ip_list_view);
        assertEquals(2, addresses.getAdapter().getCount());
        assertEquals(6783, ((ServerAddress) addresses.getAdapter().getItem(1)).getPort());
    }
}
