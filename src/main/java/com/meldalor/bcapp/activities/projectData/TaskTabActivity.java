/*
 * Lists a project's tasks for one day in a tabbed pager with an add button. onCreate reads the
 * project header and day from the intent, builds views, then calls fetchData; getData must come
 * first since the request uses the header's ID. The task list arrives in OnListRx, which builds
 * the pager adapter once and later only swaps its list. A long press asks for confirmation before
 * sending a remove request, whose result is only shown as a toast; a tap opens the edit screen.
 */
package com.meldalor.bcapp.activities.projectData;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ks.myutils.utils.DebugUtils;
import com.ks.myutils.utils.DialogUtils;
import com.ks.myutils.utils.UIUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.adapter.pager.TaskPagerAdapter;
import com.meldalor.bcapp.adapter.recycler.TaskListAdapter;
import com.meldalor.bcapp.beans.models.myproject.MyTask;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.server.communicator.ProjectDataListener;
import com.meldalor.bcapp.server.helper.DataProvider;

import java.util.ArrayList;

public class TaskTabActivity extends BaseActivity implements TaskListAdapter.OnItemLongClickListener,
        ProjectDataListener.TaskDataListener, ProjectDataListener.TaskRemoveListener {
    private TaskPagerAdapter mAdapter;
    private ProjectHeader mProjectHeader;
    private long mDate;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_with_fab);
        getData();
        initViews();
        setBackButton(true);
        setTitle(getString(R.string.title_list_task));
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0);
        fetchData();
    }

    private void fetchData() {
        showProgressLayout();
        new DataProvider().FetchTask(this, mDate, mProjectHeader._ID);
    }

    private void getData() {/*DateInMs + PROJECT_HEADER*/
        // Both extras must be present; otherwise the header stays null and the day stays 0.
        if (getIntent().hasExtra("DateInMs") && getIntent().hasExtra("PROJECT_HEADER")) {
            mProjectHeader = (ProjectHeader) getIntent().getSerializableExtra("PROJECT_HEADER");
            mDate = getIntent().getLongExtra("DateInMs", 0);
        }
    }

    private void initViews() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddTaskActivity(mProjectHeader, mDate);
            }
        });
        // The add button is hidden when the global access level, set by the project details
        // screen, is read-only.
        findViewById(R.id.fab).setVisibility(AppConfig.USER_ACCESS_LEVEL == UserAccessLevel.READ_ONLY.getValue() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemLongClick(final MyTask item) {
        // The yes branch sends the removal for this project, day and task; the no branch only
        // closes the dialog.
        DialogUtils.showAlertDialogWithYesNo(this, getString(R.string.remove_ques), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataProvider dataProvider = new DataProvider();
                dataProvider.RemoveTask(TaskTabActivity.this, mProjectHeader._ID, mDate, item._ID);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIUtils.dismissDialog();
            }
        });
    }

    @Override
    public void onItemClick(MyTask item) {
        openEditTaskActivity(mProjectHeader, mDate, item);
    }

    @Override
    public void OnListRx(ArrayList<MyTask> list) {
        // Clears the progress layout shown by fetchData.
        hideProgressLayout();
        try {
            // The first list creates the adapter and links the tabs to the pager; later lists
            // reuse the adapter so the tabs are not set up twice.
            if (mAdapter == null) {
                mAdapter = new TaskPagerAdapter(this, getSupportFragmentManager(), list);
                viewPager.setAdapter(mAdapter);
                tabLayout.setupWithViewPager(viewPager);
            } else {
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            DebugUtils.log(e);
        }
    }

    @Override
    public void OnRemove(boolean success, String response) {
        // Shows the server message whether or not the removal worked; the list is not fetched
        // again here.
        makeToast(response);
    }
}
