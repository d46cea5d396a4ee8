/*
 * Runs the "more" settings hub under Robolectric and checks what each of its headers opens. Each
 * test first calls SettingsScreens.fresh with an edition, then builds PreferenceMore. It opens a
 * header by index with SettingsScreens.header and reads the views that page shows. The edition
 * changes the hub: STE lists three headers and STP lists six. tearDown clears the static product
 * line so one test's edition does not carry into the next.
 */
package com.galsario.remote.preference.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsario.remote.MainActivity;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.SettingsScreens;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.AppConfig.ProductEdition;

import java.io.InputStream;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "more" hub of the list's menu: about, acknowledgements and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceMoreTest {

    @After
    public void tearDown() {
        // The product line is static and lives across tests in the same process, so it is reset
        // after every test, pass or fail.
        ProductPolicy.PolicyProvider.setProductLine(null);
    }

    /**
     * Casts the found view to a TextView. A missing id gives a NullPointerException and a view of
     * another type gives a ClassCastException, so either one fails the test.
     */
    private static String text(PreferenceActivity hub, int id) {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensMoreWhoseAboutShowsTheVersion() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        MainActivity main = SettingsScreens.list().get();
        // Robolectric records the activity that the menu click asks to start instead of launching
        // it. The recorded intent is checked and then reused to build the hub.
        shadowOf(main).clickMenuItem(R.id.menu_more);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferenceMore.class.getName(), intent.getComponent().getClassName());
        main.finish();

        // Building from the recorded intent gives the hub the same extras the menu sent.
        PreferenceMore more = Robolectric.buildActivity(PreferenceMore.class, intent).setup().get();
        assertEquals(3, more.getListView().getAdapter().getCount());
        SettingsScreens.header(more, 0);
        // The expected text comes from the same format resource, so only the two format arguments
        // are pinned and not the wording.
        assertEquals(more.getString(R.string.version_info, "1.4.2.2", "1"), text(more, R.id.version_info));
    }

    @Test
    public void acknowledgementsShowTheirAssetPage() throws Exception {
        SettingsScreens.fresh(ProductEdition.STP);
        PreferenceMore more = Robolectric.buildActivity(PreferenceMore.class).setup().get();
        SettingsScreens.header(more, 1);
        WebView page = (WebView) more.findViewById(R.id.acknowledgement);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(AppConfig.getAcknowledgementsPath(), url);
        // Strips the asset URL prefix to get the path that AssetManager.open expects. A missing
        // asset throws IOException and fails the test.
        InputStream asset = more.getAssets().open(url.substring("file:///android_asset/".length()));
        // read() returns -1 at end of file, so a positive value shows the page exists and starts
        // with a non-zero byte.
        assertTrue(asset.read() > 0);
        asset.close();
    }

    @Test
    public void helpPagesShowTheEditionsTexts() throws Exception {
        SettingsScreens.fresh(ProductEdition.STP);
        PreferenceMore more = Robolectric.buildActivity(PreferenceMore.class).setup().get();
        assertEquals(6, more.getListView().getAdapter().getCount());
        String appName = more.getString(R.string.app_STP);

        SettingsScreens.header(more, 2);
        assertEquals(more.getString(R.string.help_discovery_3_context, appName), text(more, R.id.help_discovery3_content));
        // Going back before each header() call means the next index is looked up in the header
        // list again.
        more.onBackPressed();
        SettingsScreens.header(more, 3);
        assertEquals(more.getString(R.string.help_streamer_list_2_offline, 30), text(more, R.id.offline_stream_txt));
        more.onBackPressed();
        SettingsScreens.header(more, 4);
        String ticketUrl = ProductPolicy.PolicyProvider.getPolicy().getTicketUrl();
        // Only the ending is compared, because the text before the URL comes from resources.
        assertTrue(text(more, R.id.ticket_link).endsWith(" " + ticketUrl));
        more.onBackPressed();
        SettingsScreens.header(more, 5);
        // Any child view shows that the gesture fragment inflated its content.
        assertTrue(((ViewGroup) more.findViewById(R.id.fragment_gesture)).getChildCount() > 0);
    }
}
