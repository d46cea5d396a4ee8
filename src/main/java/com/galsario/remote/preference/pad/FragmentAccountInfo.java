/*
 * Lists the teams fetched from the cloud as rows, each showing a name, a role and a status.
 * onActivityCreated either restores the list saved in the Bundle under "mTeamList" or calls
 * requestTeams, which starts a cloud task and shows a blocking progress dialog. The task reports
 * back through onTaskState, which dismisses the dialog, takes the teams from the status extras
 * and, for state 1 with a list present, posts an AccountInfoRefresher on the handler. The handler
 * is created in requestTeams, so onTaskState depends on requestTeams having run first, which is
 * also where this fragment registers as the listener. populateTeamTable turns teamList into rows
 * appended to teamListLayout.
 */
package com.galsario.remote.preference.pad;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.task.Task;
import com.galsario.remote.cloud.xml.FulongTeam;
import com.galsario.remote.cloud.xml.FulongTeams;
import com.galsario.remote.utils.DisplayUtils;

import java.io.Serializable;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentAccountInfo extends Fragment implements Task.TaskListener {
    private static final Logger log = LoggerFactory.getLogger("ST-Main");
    /**
     * Created on whichever thread calls requestTeams; onTaskState posts to it.
     */
    private Handler handler;
    /**
     * Only one request is tracked; requestTeams cancels it before replacing it.
     */
    private Task teamRequest = null;
    private FulongTeams teams = null;
    /**
     * This is the list that is drawn and saved across recreation; teams holds the whole response
     * it came from.
     */
    private List<FulongTeam> teamList = null;

    private LinearLayout teamListLayout;

    private ProgressDialog progressDialog;
    private void bindViews() {
        // The layout is looked up through the activity, so this only works once the view from
        // onCreateView is attached; onActivityCreated calls it before any row is added.
        teamListLayout = (LinearLayout) getActivity().findViewById(R.id.fragment_accountinfo);
    }

    private void requestTeams() {
        handler = new Handler();
        CloudAccess access = CloudAccess.getInstance(getActivity());
        // Cancelling first matters because teamRequest can only track one task, and the old one
        // would otherwise keep running.
        if(teamRequest!= null)
            teamRequest.cancel();
        // request type 14 delivers the team list
        teamRequest = access.execute(14, new Object[0]);
        teamRequest.setListener(this);
        teamRequest.execute();
        // The dialog opens after the task starts; onTaskState dismisses it on any non-null status.
        showProgressDialog();
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        // Being non-cancelable, the dialog ignores the back key and outside taps, so the cancel
        // listener runs only if cancel is called in code.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new AccountInfoCancelListener(this));
        progressDialog.show();
    }

    /**
     * Adds one inflated row per team without removing rows already in teamListLayout. It stops
     * early if the fragment loses its activity partway through the loop.
     */
    final void populateTeamTable() {
        if (teamList == null) {
            return;
        }
        int total_row_length = teamList.size();
        
        for(int i = 0 ; i< total_row_length; i++)
        {
            if(getActivity()==null)
                break;
            LinearLayout teamView = (LinearLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.settings_account_info_table_layout, null);
            FulongTeam team = teamList.get(i);
            TextView name = (TextView) teamView.findViewById(R.id.team_name);
            TextView status = (TextView) teamView.findViewById(R.id.team_status);
            TextView role = (TextView) teamView.findViewById(R.id.team_role);
        
            name.setText(team.getName());
            role.setText(team.getUser_role());
            
            // Status rule: an empty time_left shows the user status; otherwise the value is
            // parsed, and a parse failure leaves -1. So "30" shows the user status, while "0" and
            // "abc" (-1) both show the expired text.
            if (TextUtils.isEmpty(team.getTime_left())) {
                status.setText(team.getUser_status());
            } else {
                int timeLeft = -1;
                try {
                    timeLeft = Integer.parseInt(team.getTime_left());
                } catch (NumberFormatException e) {
                    log.error("FragmentAccountInfo::viewUpdate pasre time left fail");
                }

                if (timeLeft <= 0) {
                    status.setText(R.string.account_info_team_state_expired);
                } else {
                    status.setText(team.getUser_status());
                }
            }
            teamListLayout.addView(teamView);
        }

        

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        log.trace("FragmentAccountInfo::onActivityCreated+");

        super.onActivityCreated(savedInstanceState);
        if (!DisplayUtils.isTablet()) {
            getActivity().getActionBar().setTitle(R.string.settings_header_account_info);
        }

        bindViews();

        // A fresh start always fetches. On restore, a null saved list, meaning no response had
        // arrived before saving, also triggers a fetch; otherwise the rows are rebuilt without a
        // network call.
        if (savedInstanceState == null) {
            requestTeams();
        } else {
            teamList = (List<FulongTeam>) savedInstanceState.getSerializable("mTeamList");
            if (teamList == null) {
                requestTeams();
            } else {
                populateTeamTable();
            }
        }

        log.trace("FragmentAccountInfo::onActivityCreated-");
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {

        View root =  (View)inflater.inflate(R.layout.settings_account_info, container, false);
        DisplayUtils.applyLayout(root, getActivity());
        return root;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The dialog is dismissed but the field is not cleared. teamList is saved even when null,
        // and that null makes onActivityCreated fetch again.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        outState.putSerializable("mTeamList", (Serializable) teamList);
        super.onSaveInstanceState(outState);
    }


    private void dismissProgressDialog() {
        // The field is cleared only when a showing dialog was actually dismissed.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog =null;
        }
    }


    @Override
    public void onTaskState(Task taskResponded, Task.TaskStatus status) {
        // A null status is ignored and leaves the progress dialog showing.
        if (status == null) {
            return;
        }

        dismissProgressDialog();

        // Teams come from the extras Bundle under "BUNDLE_KEY_TEAMS"; when they are absent,
        // teamList keeps its previous value.
        if (status.extraData != null) {
            this.teams = (FulongTeams)status.extraData.getSerializable("BUNDLE_KEY_TEAMS");
            if (this.teams != null) {
                this.teamList = this.teams.getTeams();
            }
        }

        // Rows are drawn via the handler only for state 1 with a non-null list; any other state
        // only closes the dialog.
        if (status.taskState == 1 && teamList !=null) {
            handler.post(new AccountInfoRefresher(this));
        }
    }

    @Override
    public void onTaskDone(Task taskResponded) {

    }



}
