/*
 * Shows one table row per team, with name, role and status, after fetching the teams through
 * CloudAccess. onCreate either restores the list saved in the instance state or calls
 * requestTeams. requestTeams starts a task and shows a modal progress dialog. onTaskState closes
 * the dialog, takes the FulongTeams object out of status.extraData, and on state 1 posts
 * AccountInfoRefresher to the handler. onSaveInstanceState saves teamList so a recreated activity
 * can skip the request, and onDestroy detaches this listener from the task.
 */
package com.galsario.remote.preference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.cloud.xml.FulongTeam;
import com.galsario.remote.cloud.xml.FulongTeams;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.task.Task;
import com.galsario.remote.utils.DisplayUtils;

import java.io.Serializable;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentAccountInfo extends Activity implements Task.TaskListener {
    private static final Logger LOG = LoggerFactory
            .getLogger("ST-Main");
    /**
     * Held so that a new request cancels the one before it and onDestroy can detach the listener.
     */
    private Task teamRequest = null;
    /**
     * Created only in requestTeams; onTaskState posts through it, which works because task
     * callbacks only come from a request started there.
     */
    private Handler handler;
    private ProgressDialog progressDialog;
    private LinearLayout accountInfoLayout;
    private FulongTeams teams = null;
    private List<FulongTeam> teamList = null;

    private void bindLayout() {
        accountInfoLayout = (LinearLayout) findViewById(R.id.fragment_accountinfo);
    }

    private void setupTitleBar() {
        LinearLayout homeBar = (LinearLayout) findViewById(R.id.title_bar_home);
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        title.setText(R.string.settings_header_account_info);
        homeBar.setOnClickListener(new AccountInfoCloseListener(this));
    }

    private void requestTeams() {
        // The handler is bound to the looper of the thread that calls this, which here is the
        // activity's main thread.
        this.handler = new Handler();
        final CloudAccess cloud = CloudAccess
                .getInstance(this);
        if (this.teamRequest != null) {
            this.teamRequest.cancel();
        }
        this.teamRequest = cloud.execute(14, new Object[0]);

        // The listener is attached before execute(), so state reports from the start of the task
        // reach this activity.
        this.teamRequest.setListener(this);
        this.teamRequest.execute();
        showProgressDialog();
    }
    private void showProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setIndeterminate(true);
        // Back presses cannot cancel the dialog; it stays up until dismissProgressDialog or
        // onSaveInstanceState dismisses it.
        this.progressDialog.setCancelable(false);
        this.progressDialog
                .setOnCancelListener(new AccountInfoCancelListener(this));
        this.progressDialog.show();
    }

    /**
     * Appends rows to accountInfoLayout without clearing it, so each call adds another full set of
     * rows.
     */
    final void showTeams() {
        if (this.teamList == null)
            return;
        final int listSize = this.teamList.size();
        FulongTeam model = null;
        for (int i = 0; i < listSize; i++) {
            LinearLayout v = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.settings_account_info_table_layout, null);

            model = teamList.get(i);
            TextView t_name = (TextView) v.findViewById(R.id.team_name);
            TextView t_state = (TextView) v.findViewById(R.id.team_status);
            TextView t_role = (TextView) v.findViewById(R.id.team_role);
			t_name.setText(model.getName());
			t_role.setText(model.getUser_role());
            // An empty time_left shows the user status. Otherwise, a parsed value above 0 shows
            // the user status, while 0, a negative value or an unparseable value (left at -1)
            // shows the expired string. For example, "12" shows the status, and "0" or "x" shows
            // expired.
            if(TextUtils.isEmpty(model.getTime_left())) {
                t_state.setText(model.getUser_status());
            } else {
                int timeLeftInt = -1;
                try {
                    timeLeftInt = Integer.parseInt(model.getTime_left());
                } catch (NumberFormatException nfe) {
                    LOG.error("FragmentAccountInfo::viewUpdate pasre time left fail");
                }

                if (timeLeftInt <= 0) {
                    t_state.setText(R.string.account_info_team_state_expired);
                } else {
                    t_state.setText(model.getUser_status());
                }
            }

			accountInfoLayout.addView(v);
		}
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("FragmentAccountInfo::onCreate+");
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.settings_account_info);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_settings);
        setupTitleBar();
        bindLayout();

        // A fresh start always requests the teams; a restored state reuses the saved list and
        // requests only when that list was null.
        if (savedInstanceState == null) {
            requestTeams();
        } else {
            teamList = (List<FulongTeam>) savedInstanceState.getSerializable("mTeamList");
            if (teamList == null)
                requestTeams();
            else
                showTeams();
        }
        DisplayUtils.applyDisplaySettings(this);

        LOG.trace("FragmentAccountInfo::onCreate-");
    }
    @Override
    public void onDestroy() {
        if (this.teamRequest != null) {
            this.teamRequest.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Dismissed before saving so the dialog window does not outlive the activity being
        // recreated; the field is not cleared here.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        // teamList may be null, and is then saved as null, which makes onCreate request the teams
        // again.
        outState.putSerializable("mTeamList", (Serializable) this.teamList);
        super.onSaveInstanceState(outState);
    }

    private void dismissProgressDialog() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
			// Clearing the reference means later calls do nothing until a new dialog is created.
			this.progressDialog = null;
		}
	}

	/**
	 * Left empty; results are handled in onTaskState.
	 */
	@Override
	public void onTaskDone(Task task) {

	}

	@Override
	public void onTaskState(Task task, Task.TaskStatus status) {
		if (status == null)
			return;

		// Any non-null status closes the dialog, including states other than 1.
		this.dismissProgressDialog();

		Bundle data = status.extraData;

		if (data != null) {
            this.teams = (FulongTeams) data.getSerializable("BUNDLE_KEY_TEAMS");
            if (this.teams != null)
                this.teamList = this.teams.getTeams();
        }
		// Only state 1 with a team list present schedules a refresh; other states just close the
		// dialog.
		if (status.taskState == 1
				&& this.teamList != null) {
			this.handler.post(new AccountInfoRefresher(this));
		}

	}
}
