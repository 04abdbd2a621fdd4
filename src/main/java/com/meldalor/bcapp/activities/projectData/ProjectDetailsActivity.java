/*
 * Shows one project's summary for a single day: counts of work logs, notes, attachments, answered
 * surveys and live tasks, plus a banner ad. The day lives only as the text of the date view; next,
 * previous and the date picker rewrite that text, and each change triggers fetchProjectData, which
 * parses it back into mDate and asks DataProvider for that day. The reply arrives in
 * OnProjectDataFetched, which fills the counters, recomputes the project's attachment total and
 * sets the global AppConfig.USER_ACCESS_LEVEL that the menu, report and child screens later check.
 * setAppTitle must run before the first fetch because it is what loads mProjectHeader from the
 * intent.
 */
package com.meldalor.bcapp.activities.projectData;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ks.myutils.utils.DateUtils;
import com.ks.myutils.utils.DebugUtils;
import com.ks.myutils.utils.ImageUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.beans.models.myproject.MyTask;
import com.meldalor.bcapp.beans.models.myproject.Notes;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.beans.models.myproject.Survey;
import com.meldalor.bcapp.beans.models.myproject.WorkLog;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.fragments.common.DatePickerFragment;
import com.meldalor.bcapp.server.communicator.ProjectDataListener;
import com.meldalor.bcapp.server.helper.DataProvider;

import java.util.Calendar;
import java.util.HashMap;

public class ProjectDetailsActivity extends BaseActivity implements DatePickerFragment.DatePickerResult, ProjectDataListener {
    private TextView mTVDate;
    private TextView mTVCountWorkLogs;
    private TextView mTVCountNotes;
    private TextView mTVCountAttachments;
    private TextView mTVCountDailySurvey;
    private TextView mTVCountTask;
    private ImageView mIVIcon;

    private ProjectHeader mProjectHeader;
    /**
     * Latest day data from the server; null until the first callback, and replaced by an empty
     * object when the server returns nothing.
     */
    private ProjectDailyData data;
    /**
     * Start of the shown day in milliseconds, re-parsed from the date text on every fetch and
     * passed to every child screen.
     */
    private long mDate;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        setBackButton(true);
        initViews();
        setAppTitle();
        fetchProjectData();
    }

    private void initViews() {
        mTVDate = findViewById(R.id.tv_date);
        mIVIcon = findViewById(R.id.iv_icon);
        mTVCountWorkLogs = findViewById(R.id.tv_count_work_logs);
        mTVCountNotes = findViewById(R.id.tv_count_notes);
        mTVCountAttachments = findViewById(R.id.tv_count_attachments);
        mTVCountDailySurvey = findViewById(R.id.tv_count_daily_survey);
        mTVCountTask = findViewById(R.id.tv_count_task);

        // The view starts on today; this text is the only place the chosen day is kept, so every
        // later step parses it back.
        mTVDate.setText(DateUtils.getDateDisplayFormat(Calendar.getInstance().getTimeInMillis()));

        // Tapping the project icon opens the edit screen for the header loaded in setAppTitle.
        mIVIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditProjectActivity(mProjectHeader);
            }
        });

        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // Parse the shown date, step one day forward and write it back; Calendar.add
                // carries over month and year ends, so the last day of a month becomes the first
                // of the next.
                c.setTimeInMillis(DateUtils.getDateTimeInMs_d_m_y(mTVDate.getText().toString()));
                c.add(Calendar.DAY_OF_MONTH, 1);
                mTVDate.setText(DateUtils.getDateDisplayFormat(c.getTimeInMillis()));
                fetchProjectData();
            }
        });

        findViewById(R.id.tv_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(DateUtils.getDateTimeInMs_d_m_y(mTVDate.getText().toString()));
                // Same as the next button but one day back, again letting Calendar.add cross month
                // and year boundaries.
                c.add(Calendar.DAY_OF_MONTH, -1);
                mTVDate.setText(DateUtils.getDateDisplayFormat(c.getTimeInMillis()));
                fetchProjectData();
            }
        });

        mTVDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked day comes back through onDateSelected, which refreshes the data.
                DatePickerFragment.getInstance(ProjectDetailsActivity.this).show(getSupportFragmentManager(), "Date");
            }
        });
    }

    private void fetchProjectData() {
        DataProvider dataProvider = new DataProvider();
        // mDate is updated here before the request, so the child screens opened afterwards get the
        // same day that was fetched.
        mDate = DateUtils.getDateTimeInMs_d_m_y(mTVDate.getText().toString());
        // Needs mProjectHeader already set by setAppTitle; the result arrives in
        // OnProjectDataFetched.
        dataProvider.FetchProjectData(this, mDate, mProjectHeader._ID);
    }

    private void setAppTitle() {
        try {
            // The generic project hint stays as the title only when the intent carries no header.
            String str = getString(R.string.hint_project);
            if (getIntent() != null && getIntent().hasExtra("PROJECT_HEADER")) {
                mProjectHeader = (ProjectHeader) getIntent().getSerializableExtra("PROJECT_HEADER");
                str = mProjectHeader._Name;
            }

            setTitle(str);

            // Loads the project image into the icon, with a placeholder drawable to show until it
            // arrives.
            ImageUtils.MapImageUrlIntoIV(this, mProjectHeader._ImgUrl, R.drawable.ph_project, mIVIcon);

            if (getSupportActionBar() != null)
                getSupportActionBar().setElevation(0);
        } catch (Exception e) {
            DebugUtils.log(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_invite:
                // Inviting is allowed only when the last fetch marked the user as project admin.
                if (AppConfig.USER_ACCESS_LEVEL == UserAccessLevel.ADMIN.getValue())
                    openInviteScreen(mProjectHeader._ID);
                else
                    makeToast(R.string.admin_only);
                break;
            case R.id.menu_users:
                if (mProjectHeader != null) {
                    if (AppConfig.USER_ACCESS_LEVEL == UserAccessLevel.ADMIN.getValue()) {
                        // The manage-users screen opens only for an admin and only when the
                        // project has at least one edit or read-only user.
                        if (!mProjectHeader._UsersEditOnly.isEmpty() || !mProjectHeader._UsersReadOnly.isEmpty())
                            openManageUsers(mProjectHeader, mDate);
                        else
                            makeToast(R.string.no_users);
                    } else
                        makeToast(R.string.admin_only_manage);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickWorkLogs(View view) {
        openWorkLogListActivity(mProjectHeader, mDate);
    }

    public void onClickNotes(View view) {
        openNoteListActivity(mProjectHeader, mDate);
    }

    public void onClickAttachments(View view) {
        // Before any data has arrived an empty map is passed, so the attachment screen opens with
        // no entries.
        openAddAttachmentActivity(mProjectHeader, mDate, data != null ? data._Attachments : new HashMap<>());
    }

    public void onClickDailySurvey(View view) {
        // Before any data has arrived no surveys are passed, so the survey screen opens with its
        // default questions.
        openDailySurveyActivity(mProjectHeader, mDate, data != null ? data._Surveys : null);
    }

    public void onClickTasks(View view) {
        openTaskActivity(mProjectHeader, mDate);
    }

    public void onClickViewSignReport(View view) {
        if (AppConfig.USER_ACCESS_LEVEL == UserAccessLevel.ADMIN.getValue()) {
            // The report needs fetched data with a positive timestamp, which the empty object made
            // after a failed fetch does not have.
            if (data != null && data._DateTimeInMs > 0)
                openViewSignReport(mProjectHeader, data);
            else
                makeToast(getString(R.string.error_no_data_view_report));
        } else {
            makeToast(R.string.admin_only_report);
        }
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar.set keeps the current time of day and expects a zero-based month; the rest
        // follows the same path as the arrow buttons.
        c.set(year, month, day);
        mTVDate.setText(DateUtils.getDateDisplayFormat(c.getTimeInMillis()));
        fetchProjectData();
    }

    @Override
    public void OnProjectDataFetched(ProjectDailyData data) {
        // On a null reply the counters keep their previous values and only the stored data is
        // reset.
        if (data == null) {
            this.data = new ProjectDailyData();
            makeToast(R.string.server_error);
        } else {
            this.data = data;
            // Each missing collection shows the zero string instead of a size.
            mTVCountAttachments.setText(data._Attachments == null ? getString(R.string._0) : String.valueOf(data._Attachments.size()));
            mTVCountWorkLogs.setText(data._WorkLogs == null ? getString(R.string._0) : String.valueOf(data._WorkLogs.size()));
            mTVCountNotes.setText(data._Notes == null ? getString(R.string._0) : String.valueOf(data._Notes.size()));

            try {
                int taskCount = 0;
                if (data._Tasks != null) {
                    for (MyTask item : data._Tasks.values()) {
                        // Tasks whose status matches the deleted-task string, ignoring case, are
                        // left out of the count.
                        if (!item._Status.equalsIgnoreCase(getString(R.string.task_del))) {
                            taskCount++;
                        }
                    }
                }
                mTVCountTask.setText(String.valueOf(taskCount));
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtils.log(e);
            }

            try {
                int surveyCount = 0;
                if (data._Surveys != null) {
                    // Only answered surveys are counted, so three surveys with one answered shows
                    // 1.
                    for (Survey item : data._Surveys) {
                        if (item._IsAnswered)
                            surveyCount++;
                    }
                }
                mTVCountDailySurvey.setText(String.valueOf(surveyCount));
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtils.log(e);
            }

            try {
                // The total is the project-level attachments plus those on every work log, every
                // note and every task that is not deleted; for example 2 project files, a work log
                // with 3 and a deleted task with 4 give 5.
                if (data._Attachments != null)
                    mProjectHeader._TotalAttachments = data._Attachments.size();
                if (data._WorkLogs != null) {
                    for (WorkLog item : data._WorkLogs.values()) {
                        mProjectHeader._TotalAttachments += item._Attachments.size();
                    }
                }
                if (data._Notes != null) {
                    for (Notes item : data._Notes.values()) {
                        mProjectHeader._TotalAttachments += item._Attachments.size();
                    }
                }
                if (data._Tasks != null) {
                    for (MyTask item : data._Tasks.values()) {
                        if (!item._Status.equalsIgnoreCase(getString(R.string.task_del)))
                            mProjectHeader._TotalAttachments += item._Attachments.size();
                    }
                }

                // Access level comes from this project: admin if the logged-in user is its admin,
                // else edit by membership, else read-only, also when no role matches, so no level
                // from an earlier project stays in force.
                if (mProjectHeader._AdminID.equalsIgnoreCase(AppConfig.loggedInUser._ID))
                    AppConfig.USER_ACCESS_LEVEL = UserAccessLevel.ADMIN.getValue();
                else if (mProjectHeader._UsersEditOnly.containsValue(AppConfig.loggedInUser._ID))
                    AppConfig.USER_ACCESS_LEVEL = UserAccessLevel.EDIT.getValue();
                else
                    AppConfig.USER_ACCESS_LEVEL = UserAccessLevel.READ_ONLY.getValue();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shares the recomputed attachment total through AppConfig for other screens to read.
            AppConfig.ProjectItemCount = mProjectHeader._TotalAttachments;
        }
    }
}
