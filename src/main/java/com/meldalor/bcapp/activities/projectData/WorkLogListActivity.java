/*
 * Shows a project's work logs for one day in a list with an add button. onCreate builds the
 * layouts and views, reads the header and day from the intent, then fetches; the add button's
 * listener reads the header only when tapped, so it may be set before setData runs. The list
 * arrives in OnListRx, which shows either the list or an error message. A long press confirms and
 * sends a remove request whose result is only toasted; a tap opens the edit screen for that entry.
 */
package com.meldalor.bcapp.activities.projectData;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ks.myutils.utils.DebugUtils;
import com.ks.myutils.utils.DialogUtils;
import com.ks.myutils.utils.UIUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.adapter.recycler.WorkLogListAdapter;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.beans.models.myproject.WorkLog;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.server.communicator.ProjectDataListener;
import com.meldalor.bcapp.server.helper.DataProvider;

import java.util.ArrayList;

public class WorkLogListActivity extends BaseActivity implements ProjectDataListener.WorkLogDataListener,
        WorkLogListAdapter.OnItemLongClickListener, ProjectDataListener.WorkLogRemoveListener {
    private WorkLogListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mFab;
    private ProjectHeader mProjectHeader;
    /**
     * Stays 0 when the intent has no header, since the day is read only alongside it.
     */
    private long mDate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        initLayouts();
        initViews();
        setBackButton(true);
        setData();
        fetchData();
    }

    private void fetchData() {
        showProgressLayout();
        // Needs mProjectHeader from setData; the answer comes back in OnListRx.
        new DataProvider().FetchWorkLogs(this, mDate, mProjectHeader._ID);
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mFab = findViewById(R.id.fab);

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddWorkLogsActivity(mProjectHeader, mDate);
            }
        });

        // The add button is hidden for read-only users, going by the global level set by the
        // project details screen.
        mFab.setVisibility(AppConfig.USER_ACCESS_LEVEL == UserAccessLevel.READ_ONLY.getValue() ? View.GONE : View.VISIBLE);
    }

    private void setData() {
        try {
            if (getIntent() != null && getIntent().hasExtra("PROJECT_HEADER")) {
                mProjectHeader = (ProjectHeader) getIntent().getSerializableExtra("PROJECT_HEADER");
                // The day is read only together with the header; a missing day extra falls back to
                // 0.
                mDate = getIntent().getLongExtra("DateInMs", 0);
            }
            setTitle(R.string.title_list_work_logs);
        } catch (Exception e) {
            DebugUtils.log(e);
        }
    }

    @Override
    public void OnListRx(ArrayList<WorkLog> list) {
        try {
            // A null or empty list hides the recycler and shows the no-work-logs message in the
            // error layout.
            if (list == null || list.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                showErrorLayout(getString(R.string.no_work_logs_found));
            } else {
                // Clears the progress layout shown by fetchData before showing the list.
                hideAll();
                mRecyclerView.setVisibility(View.VISIBLE);
                // The adapter is made once; later lists replace its contents and refresh it.
                if (mAdapter == null) {
                    mAdapter = new WorkLogListAdapter(this, list);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.setList(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            DebugUtils.log(e);
        }
    }

    @Override
    public void onItemLongClick(final WorkLog item) {
        // The yes branch sends the removal for this project, day and work log; the no branch only
        // closes the dialog.
        DialogUtils.showAlertDialogWithYesNo(this, getString(R.string.remove_ques), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataProvider dataProvider = new DataProvider();
                dataProvider.RemoveWorkLog(WorkLogListActivity.this, mProjectHeader._ID, mDate, item._ID);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIUtils.dismissDialog();
            }
        });
    }

    @Override
    public void onItemClick(WorkLog item) {
        openEditWorkLogsActivity(mProjectHeader, mDate, item);
    }

    @Override
    public void OnRemove(boolean success, String msg) {
        // Shows the server message whatever the outcome; the list is not fetched again here.
        makeToast(msg);
    }
}
