/*
 * Builds the experimental settings screen, whose layout depends on ProductPolicy. In the STE
 * layout the preference list is hidden, and a header and footer are added to a panel; the view-log
 * button shows or hides a table of TrackingAgent records. Otherwise the header and footer are
 * attached to the preference list. That list is filled by loadPreferenceItems and handled by
 * ExperimentalPrefsListener. The send-log button is wired up only for STE or when debug or
 * network-debug logging is on. onClick dispatches on the view id to LogReporter.sendLog or
 * toggleLogTable.
 */
package com.galsario.remote.preference;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsario.remote.LogReporter;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.SettingItem;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.tracking.TrackingEntry;
import com.galsario.remote.tracking.TrackingRecord;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentExperimental extends Activity implements
        View.OnClickListener {
    static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    private PreferenceListView prefList;
    private LinearLayout panelLayout;
    private TextView experimentalText;
    private TableLayout logTable;
    private Button viewLogButton;
    private Button sendLogButton;
    /**
     * Read once when the activity instance is created, so a change to tracking shows up in the
     * view-log button only after the activity is recreated.
     */
    private boolean debugEnabled = TrackingAgent.isEnabled();

    private void initViews() {
        prefList = (PreferenceListView) findViewById(R.id.experimental_pref_list);
        panelLayout = (LinearLayout) findViewById(R.id.fragment_panel);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated with prefList as the parent for layout parameters but not attached; one of the
        // branches below attaches it either to the panel or as a list header.
        View header = inflater.inflate(R.layout.settings_experimental_header,
                prefList, false);
        experimentalText = (TextView) findViewById(R.id.experimental_text);

        if (ProductPolicy.PolicyProvider.isSte()) {
            View footer_ste = inflater.inflate(
                    R.layout.settings_experimental_footer_ste, prefList, false);
            experimentalText.setVisibility(View.GONE);
            prefList.setVisibility(View.GONE);
            panelLayout.addView(header);
            panelLayout.addView(footer_ste);
            // These lookups run after the header and footer are added to the panel, so views
            // inside them can be found.
            viewLogButton = (Button) findViewById(R.id.view_log_btn);
            logTable = (TableLayout) findViewById(R.id.log_table);
            if (this.debugEnabled) {
                viewLogButton.setOnClickListener(this);
            } else {
                viewLogButton.setVisibility(View.GONE);
            }
        } else {
            View footer = inflater.inflate(R.layout.settings_experimental_footer,
                    prefList, false);
            // Header and footer are passed as not selectable, so list taps on them are ignored.
            prefList.addHeaderView(header, null, false);
            prefList.addFooterView(footer, null, false);
        }

        // Looked up after whichever footer the branch above attached.
        sendLogButton = (Button) findViewById(R.id.send_log_btn);

        // Always shown for STE; otherwise shown only when debug logging or network debugging is
        // on, and hidden in every other case.
        if (ProductPolicy.PolicyProvider.isSte() || AppConfig.isDebugLogging()
                || AppConfig.isNetworkDebug()) {
            sendLogButton.setOnClickListener(this);
        } else {
            sendLogButton.setVisibility(View.GONE);
        }

    }

    private void setupTitleBar() {
        LinearLayout homeBar = (LinearLayout) findViewById(R.id.title_bar_home);
        TextView title = (TextView) findViewById(R.id.title_bar_text);

        if (AppConfig.isEnterprise())
            title.setText(R.string.settings_advance_ste);
        else
            title.setText(R.string.settings_header_experimental_features);

        homeBar.setOnClickListener(new ExperimentalCloseListener(this));
    }

    private void loadPreferenceItems() {
        RemoteApp app = (RemoteApp) getApplication();
        SharedPreferences sp = AppConfig.getPreferences(this);

        List<SettingItem> itemList = new ArrayList<SettingItem>();

        // This is the only item, so without OpenSL ES the list gets an empty item list; the switch
        // state reads the same key with a default of false.
        if (app.isOpenSlesAvailable()) {
            itemList.add(new SettingItem(
                    "SP_KEY_LOW_LATENCY_AUDIO_SUPPORT",
                    R.string.settings_low_latency_audio_support,
                    R.string.settings_low_latency_audio_support_summary, sp
                    .getBoolean(
                            "SP_KEY_LOW_LATENCY_AUDIO_SUPPORT",
                            false)));

        }

        ExperimentalPrefsListener listener = new ExperimentalPrefsListener(this);
        prefList.setItems(itemList, listener);
        prefList.setFooterDividersEnabled(true);
    }

    /**
     * Builds a bold header cell; right selects the background with a right border for the last
     * column.
     */
    private TextView createLogCell(String text, boolean right) {
        TextView cell = new TextView(this);
        cell.setText(text);
        cell.setTypeface(null, Typeface.BOLD);

        if (right)
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg_right);
        else
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg);

        cell.setPadding(3, 1, 3, 1);

        return cell;
    }

    /**
     * Picks the background from the cell's position: last and right give the all-borders drawable,
     * right alone gives right, and last alone gives bottom. For example, the detail cell of the
     * final row gets the all-borders drawable.
     */
    private TextView createLogCellEdges(String text, boolean last, boolean right) {
        TextView cell = new TextView(this);
        cell.setText(text);

        if (last && right)
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg_all);
        else if (right)
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg_right);
        else if (last)
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg_bottom);
        else
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg);

        cell.setPadding(3, 1, 3, 1);

        return cell;
    }

    /**
     * Rebuilds the whole table on each call; logTable is null unless the STE layout was used.
     */
    private void refreshLogTable() {
        if (logTable == null)
            return;

        logTable.removeAllViews();
        ArrayList<TrackingEntry> records = TrackingAgent.getRecords();

        // Because the views were already removed, null records leave the table completely empty,
        // without even a header row.
        if (records == null) {
            return;
        }

        TableRow row = new TableRow(this);
        TextView no = createLogCell(getString(R.string.settings_log_index),
                false);
        row.addView(no);
        TextView date = createLogCell(getString(R.string.settings_log_date),
                false);
        row.addView(date);
        TextView source = createLogCell(
                getString(R.string.settings_log_level), false);
        row.addView(source);
        TextView event = createLogCell(
                getString(R.string.settings_log_category), false);
        row.addView(event);
        TextView detail = createLogCell(
                getString(R.string.settings_log_description), true);
        row.addView(detail);
        logTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        // For an empty record list lastIdx is -1 and the loop below does not run, so only the
        // header row is shown.
        int lastIdx = records.size() - 1;
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);

        for (int i = 0; i < records.size(); i++) {
            row = new TableRow(this);
            // Row ids start at 1000, so the third record's row gets id 1002.
            row.setId(i + 1000);
            // Each entry is cast to TrackingRecord; any other TrackingEntry type would throw
            // ClassCastException.
            TrackingRecord r = (TrackingRecord) records.get(i);
            no = createLogCellEdges(String.valueOf(i + 1), (i == lastIdx),
                    false);
            row.addView(no, lp);
            date = createLogCellEdges(r.getDate(), (i == lastIdx), false);
            row.addView(date, lp);
            source = createLogCellEdges(r.getSource(), (i == lastIdx), false);
            row.addView(source, lp);
            event = createLogCellEdges(r.getEvent(), (i == lastIdx), false);
            row.addView(event, lp);
            detail = createLogCellEdges(r.getDetail(), (i == lastIdx), true);
            row.addView(detail);
            logTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void toggleLogTable() {
        // isShown() is also false when an ancestor is hidden, in which case this refreshes the
        // table and makes it visible.
        if (this.logTable.isShown()) {
            this.logTable.setVisibility(View.GONE);
        } else {
            // The table is refreshed each time it is opened, so it lists the records held at that
            // moment.
            refreshLogTable();
            this.logTable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two log buttons are handled; clicks from any other view fall through to
        // default.
        switch (v.getId()) {
            case R.id.send_log_btn:
                LogReporter.sendLog(this, null);
                break;
            case R.id.view_log_btn:
                toggleLogTable();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("+");
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.settings_experimental_content);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_settings);
        setupTitleBar();
        initViews();
        loadPreferenceItems();
        DisplayUtils.applyDisplaySettings(this);
        LOG.trace("-");
    }

    @Override
    protected void onDestroy() {
        LOG.trace("");
        super.onDestroy();
    }

}
