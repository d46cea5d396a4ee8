/*
 * Builds the experimental-features settings screen in one of two layouts, chosen by
 * ProductPolicy.PolicyProvider.isSte(). In the STE layout the preference list is hidden, the
 * header and footer go into a plain panel, and a log table can be toggled to show TrackingAgent
 * records. Otherwise the header and footer are attached to the preference list itself.
 * onActivityCreated must run bindViews before setupPreferences, because setupPreferences fills the
 * preferenceList that bindViews finds; it then restores the log table visibility that
 * onSaveInstanceState saved under "log_visible". Clicks from both buttons go through onClick.
 */
package com.galsario.remote.preference.pad;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsario.remote.LogReporter;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.SettingItem;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.PreferenceListView;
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

public class FragmentExperimental extends Fragment implements View.OnClickListener {
    static final Logger log = LoggerFactory.getLogger("ST-Main");

    private PreferenceListView preferenceList;

    private LinearLayout panel;
    private TextView infoText;
    /**
     * Assigned only in the STE branch of bindViews and stays null otherwise, which is why every
     * use checks it first.
     */
    private TableLayout logTable;

    private Button viewLogButton;
    private Button sendLogButton;

    /**
     * Decides whether the view-log button is wired or hidden; it starts false.
     */
    private boolean viewLogEnabled = false;

    /**
     * Views are looked up through the activity, so the fragment's view must already be attached.
     */
    private void bindViews() {
        preferenceList = (PreferenceListView) getActivity().findViewById(
                R.id.experimental_pref_list);

        //for ste
        panel = (LinearLayout) getActivity().findViewById(R.id.fragment_panel);

        LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());

        // The header is inflated with preferenceList as parent only to get layout parameters, not
        // attached, because where it goes depends on the branch below.
        View header = inflater.inflate(R.layout.settings_experimental_header, preferenceList, false);
        View footer;
        if (ProductPolicy.PolicyProvider.isSte()) {
            footer = inflater.inflate(R.layout.settings_experimental_footer_ste, preferenceList, false);
            // In STE mode the list is hidden and the header and footer are added to the panel
            // instead, so the lookups that follow find their views through the activity.
            preferenceList.setVisibility(View.GONE);
            panel.addView(header);
            panel.addView(footer);

            infoText = (TextView) getActivity().findViewById(R.id.experimental_text);
                infoText.setVisibility(View.GONE);


            viewLogButton = (Button) getActivity().findViewById(R.id.view_log_btn);
            logTable = (TableLayout) getActivity().findViewById(R.id.log_table);
            if (viewLogEnabled) {
                viewLogButton.setOnClickListener(this);
            } else {
                viewLogButton.setVisibility(View.GONE);
            }
        } else {
            footer = inflater.inflate(R.layout.settings_experimental_footer, preferenceList, false);
            // add to the list.
            preferenceList.addHeaderView(header, null, false);
            preferenceList.addFooterView(footer, null, false);
        }

        sendLogButton = (Button) getActivity().findViewById(R.id.send_log_btn);
        // The send-log button is wired in STE mode or when either AppConfig debug flag is on;
        // otherwise it is hidden.
        if (ProductPolicy.PolicyProvider.isSte() || AppConfig.isDebugLogging() || AppConfig.isNetworkDebug()) {
            sendLogButton.setOnClickListener(this);
        } else {
            sendLogButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the setting items for preferenceList. The low latency audio option is offered only
     * when the app reports OpenSL ES support, so the list may be empty. Each item's checked state
     * comes from shared preferences, defaulting to false.
     */
    private void setupPreferences() {
        RemoteApp app = (RemoteApp) getActivity().getApplication();
        SharedPreferences prefs = AppConfig.getPreferences((Context) getActivity());
        final List<SettingItem> items = new ArrayList<SettingItem>();

        if (app.isOpenSlesAvailable()) {
            items.add(new SettingItem(
                    "SP_KEY_LOW_LATENCY_AUDIO_SUPPORT",
                    R.string.settings_low_latency_audio_support,
                    R.string.settings_low_latency_audio_support_summary,
                    prefs.getBoolean("SP_KEY_LOW_LATENCY_AUDIO_SUPPORT", false)));
        }

        // Setting changes go to an ExperimentalPrefLogger that is given this fragment.
        final ExperimentalPrefLogger listener = new ExperimentalPrefLogger(this);
        preferenceList.setItems(items, listener);
        preferenceList.setFooterDividersEnabled(true);
    }

    /**
     * Rebuilds the table from scratch on each call: it clears it, adds a bold title row, then adds
     * one row per record. A null record list leaves the table empty with no title row, and an
     * empty list gives only the title row.
     */
    private void populateLogTable() {
        if (logTable == null) {
            return;
        }
        logTable.removeAllViews();
        final Activity activity = getActivity();

        final ArrayList<TrackingEntry> record = TrackingAgent.getRecords();
        if (record == null) {
            return;
        }
        final TableRow titleRow;

        titleRow = new TableRow(activity);
        titleRow.addView(createLogCell(activity.getString(R.string.settings_log_index), false));
        titleRow.addView(createLogCell(activity.getString(R.string.settings_log_date), false));
        titleRow.addView(createLogCell(activity.getString(R.string.settings_log_level), false));
        titleRow.addView(createLogCell(activity.getString(R.string.settings_log_category), false));
        titleRow.addView(createLogCell(activity.getString(R.string.settings_log_description), true));
        logTable.addView(titleRow, new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        // Marks the bottom row for border styling. With 3 records lastRow is 2, so row i=2 gets
        // bottom-border cells and its detail cell gets the full-border background; with no records
        // it is -1 and the loop never runs.
        final int lastRow = record.size() - 1;
        final TableRow.LayoutParams params =
                new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        for (int i = 0; i < record.size(); i++) {
            final TableRow row = new TableRow(activity);
            // Each entry is cast to TrackingRecord, and the index shown in the first column is
            // 1-based.
            final TrackingRecord r = (TrackingRecord) record.get(i);
            row.addView(createBorderedLogCell(Integer.toString(i+1), i == lastRow, false), params);
            row.addView(createBorderedLogCell(r.getDate(), i == lastRow, false), params);
            row.addView(createBorderedLogCell(r.getSource(), i == lastRow, false), params);
            row.addView(createBorderedLogCell(r.getEvent(), i == lastRow, false), params);
            // The detail cell is added without params, so it uses the row's default layout
            // parameters.
            row.addView(createBorderedLogCell(r.getDetail(), i == lastRow, true));
            logTable.addView(row, new TableLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * isShown is also false when an ancestor is hidden. Showing always repopulates, so the table
     * reflects the current records.
     */
    private void toggleLogTable() {
        if (logTable.isShown()) {
            logTable.setVisibility(View.GONE);
        } else {
            populateLogTable();
            logTable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        log.trace("");
        super.onActivityCreated(savedInstanceState);
        if (!DisplayUtils.isTablet()) {
            ActionBar actionbar =getActivity().getActionBar();
            if (ProductPolicy.PolicyProvider.isSte())
                actionbar.setTitle(R.string.settings_advance_ste);
            else
                actionbar.setTitle(R.string.settings_header_experimental_features);
        }

        bindViews();
        setupPreferences();
        // Visibility is restored only when the table exists (STE layout) and was visible at save
        // time; toggling from hidden fills and shows it.
        if (logTable != null && savedInstanceState != null &&
                savedInstanceState.getBoolean("log_visible", false)) {
            toggleLogTable();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_log_btn:
                // The log is sent with null as the second argument.
                LogReporter.sendLog(getActivity(), null);
                break;
            case R.id.view_log_btn:
                toggleLogTable();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = (View) inflater.inflate(
                R.layout.settings_experimental_content, container, false);
        DisplayUtils.applyLayout(root, getActivity());
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (logTable != null) {
            outState.putBoolean("log_visible", logTable.isShown());
        }
    }

    /**
     * Title cell with bold text. The last column uses the right-border background so the table's
     * right edge is closed. Padding is in pixels.
     */
    private TextView createLogCell(final String text, final boolean isLastColumn) {
        TextView cell = new TextView(getActivity());
        cell.setText(text);
        cell.setTypeface(null, Typeface.BOLD);
        if (isLastColumn) {
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg_right);
        } else {
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg);
        }
        cell.setPadding(3, 1, 3, 1);
        return cell;
    }

    /**
     * Picks one of four backgrounds from the cell's position: the last row and last column gets
     * the full border, the last column alone the right border, the last row alone the bottom
     * border, and any other cell the plain background.
     */
    private TextView createBorderedLogCell(final String text, final boolean isLastRow,
                                           final boolean isLastColumn) {
        TextView cell = new TextView(getActivity());
        cell.setText(text);
        if (isLastRow && isLastColumn) {
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg_all);
        } else if (isLastColumn) {
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg_right);
        } else if (isLastRow) {
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg_bottom);
        }else {
            cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg);
        }
        cell.setPadding(3, 1, 3, 1);
        return cell;
    }
}
