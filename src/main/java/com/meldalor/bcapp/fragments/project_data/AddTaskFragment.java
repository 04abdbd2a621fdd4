/*
 * Shows a form for creating or editing one task in a project's daily record and sends it to
 * DataProvider. onCreateView first runs initViews, which wires the click handlers and then reads
 * the header, day, task and update flag from the arguments. Only after that can initAttachments
 * build its prefix from projectID and dateInMs, setData prefill the form and setUserAccess lock it
 * for read-only users. Picking a date fills calendar, and choosing a user in ManageUserActivity
 * fills assigneeID. Save copies the form into a MyTask, validates it, wraps it in a
 * ProjectDailyData and waits for OnAdded or OnUpdate, which finish the activity on success.
 */
package com.meldalor.bcapp.fragments.project_data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ks.myutils.utils.DateUtils;
import com.ks.myutils.utils.DebugUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.rest_operations.ManageUserActivity;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.beans.models.myproject.MyTask;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.fragments.base.BaseFragment;
import com.meldalor.bcapp.fragments.common.DatePickerFragment;
import com.meldalor.bcapp.server.communicator.ProjectDataListener;
import com.meldalor.bcapp.server.helper.DataProvider;
import com.meldalor.bcapp.utils.AndroidUtils;

import java.util.Calendar;
import java.util.HashMap;

public class AddTaskFragment extends BaseFragment implements ProjectDataListener.TaskEditListener, DatePickerFragment.DatePickerResult {
    private CheckBox mCBIsComplete;
    private EditText mETDate;
    private EditText mETDesc;
    private EditText mETAssignTask;
    /**
     * Header from the arguments; its _ID becomes projectID, and it is forwarded to
     * ManageUserActivity when picking an assignee.
     */
    private ProjectHeader mHeader;
    /**
     * Day of the daily record the task is stored under, taken from the arguments; it is separate
     * from the task's own date held in calendar.
     */
    private long dateInMs;
    private String projectID;
    private MyTask mTask;
    /**
     * When true and a task was passed, Save edits that task object, and AddUpdateTask receives the
     * same flag.
     */
    private boolean isUpdate = false;
    /**
     * Stays null until a date is picked or an existing task is loaded; Save only overwrites the
     * task date when it is set.
     */
    private Calendar calendar;
    /**
     * Request code matched in onActivityResult to recognise the reply from the user picker.
     */
    private static final int GET_USER = 102;
    /**
     * ID of the chosen assignee, kept apart from the name shown in mETAssignTask.
     */
    private String assigneeID;

    public AddTaskFragment() {
    }

    /**
     * Builds a fragment for a new task on the given day; with no task and no update flag, Save
     * always builds a fresh MyTask.
     */
    public static AddTaskFragment getInstance(ProjectHeader header, long dateTime) {
        AddTaskFragment fragment = new AddTaskFragment();
        Bundle args = new Bundle();
        args.putSerializable("PROJECT_HEADER", header);
        args.putLong("DateInMs", dateTime);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Builds a fragment prefilled from task; if isUpdate is false, the form is still filled from
     * task, but Save builds a new MyTask instead of editing the passed one.
     */
    public static AddTaskFragment getInstance(ProjectHeader header, long dateTime, MyTask task, boolean isUpdate) {
        AddTaskFragment fragment = new AddTaskFragment();
        Bundle args = new Bundle();
        args.putSerializable("PROJECT_HEADER", header);
        args.putLong("DateInMs", dateTime);
        args.putSerializable("TASK_ITEM", task);
        args.putBoolean("IS_UPDATE", isUpdate);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frag_add_task, container, false);
        initViews(rootView);
        // The prefix is plain concatenation of user ID, project ID, day and "Task/". For example,
        // user "u1", project "p9" and day 1000 give "u1/p9/1000/Task/", and a missing project puts
        // "null" in the middle.
        initAttachments(rootView, AppConfig.MaxPhotosPerItem, AppConfig.loggedInUser._ID + "/" + projectID + "/" + dateInMs + "/Task/", getActivity());
        setData();
        setUserAccess(rootView);
        return rootView;
    }

    /**
     * Seeds calendar from the task date, so saving without picking a new date keeps it; the task's
     * attachment map replaces the inherited attachmentsHashMap before setAttachments shows it.
     */
    private void setData() {
        if (mTask != null) {
            mETDesc.setText(mTask._Description);
            mETAssignTask.setText(mTask._AssigneeName);
            assigneeID = mTask._AssigneeID;
            mCBIsComplete.setChecked(mTask._IsComplete);
            mETDate.setText(DateUtils.getDateDisplayFormat(mTask._DateInMs));
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mTask._DateInMs);
            attachmentsHashMap = mTask._Attachments;
            setAttachments();
        }
    }

    private void setUserAccess(View v) {
        // Any access level other than READ_ONLY leaves the fields, attachments and Save button
        // enabled.
        boolean isEnable = AppConfig.USER_ACCESS_LEVEL != UserAccessLevel.READ_ONLY.getValue();
        enableDisableViews(isEnable,
                v.findViewById(R.id.til_due_date),
                v.findViewById(R.id.cb_is_complete),
                v.findViewById(R.id.til_desc),
                v.findViewById(R.id.tv_attachemnts),
                v.findViewById(R.id.til_assign),
                v.findViewById(R.id.et_assign),
                v.findViewById(R.id.btn_save));
    }

    private void initViews(View rootView) {
        mCBIsComplete = rootView.findViewById(R.id.cb_is_complete);
        mETDesc = rootView.findViewById(R.id.et_desc);
        mETAssignTask = rootView.findViewById(R.id.et_assign);
        mETDate = rootView.findViewById(R.id.et_date);

        mETAssignTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the project header to the picker; the chosen user comes back in
                // onActivityResult under GET_USER.
                startActivityForResult(new Intent(getContext(), ManageUserActivity.class)
                        .putExtra("MANAGE_USER_TYPE", getString(R.string.hint_assign))
                        .putExtra("PROJECT_HEADER", mHeader), GET_USER);
            }
        });

        mETDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment is passed as the DatePickerResult, so the picked date arrives in
                // onDateSelected.
                DatePickerFragment.getInstance(AddTaskFragment.this)
                        .show(getFragmentManager(), "Date");
            }
        });

        rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // New entries get a fresh object, so only update mode writes the form values
                    // into the passed task.
                    if (!isUpdate || mTask == null) {
                        mTask = new MyTask();
                    }
                    mTask._Description = mETDesc.getText().toString();
                    // Without a date picked in this session a prefilled task keeps the date shown,
                    // while a blank form keeps 0 and fails validation.
                    if (calendar != null)
                        mTask._DateInMs = calendar.getTimeInMillis();
                    mTask._IsComplete = mCBIsComplete.isChecked();
                    mTask._Attachments = attachmentsHashMap;
                    mTask._AssigneeName = mETAssignTask.getText().toString();
                    mTask._AssigneeID = assigneeID;
                    // The status text follows the checkbox: completed when checked, open
                    // otherwise.
                    mTask._Status = mTask._IsComplete ? getString(R.string.task_completed) : getString(R.string.task_open);

                    if (isValid(mTask)) {
                        // Only a task without an ID gets a new key, so an edited task keeps its
                        // key.
                        if (TextUtils.isEmpty(mTask._ID))
                            mTask._ID = AndroidUtils.getTaskUniqueKey();

                        // Without a project there is nowhere to store the task.
                        if (TextUtils.isEmpty(projectID)) {
                            makeToast(R.string.invalid_project);
                            return;
                        }
                        // The record sent holds just this task, keyed by its ID, for dateInMs and
                        // projectID; this fragment is passed as the listener for the result.
                        DataProvider dataProvider = new DataProvider();
                        ProjectDailyData data = new ProjectDailyData();
                        data._DateTimeInMs = dateInMs;
                        data._ProjectID = projectID;
                        data._Tasks = new HashMap<>();
                        data._Tasks.put(mTask._ID, mTask);
                        dataProvider.AddUpdateTask(AddTaskFragment.this, data, isUpdate);
                    }
                } catch (Exception e) {
                    DebugUtils.log(e);
                }
            }

            // Checks the date before the description, so a form missing both reports only the
            // date; each failure shows its own toast and returns false.
            private boolean isValid(MyTask mTask) {
                try {
                    if (mTask._DateInMs == 0) {
                        makeToast(R.string.error_date);
                        return false;
                    }
                    if (TextUtils.isEmpty(mTask._Description)) {
                        makeToast(R.string.error_desc);
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    DebugUtils.log(e);
                }
                return false;
            }
        });

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("PROJECT_HEADER")) {
                mHeader = (ProjectHeader) arguments.getSerializable("PROJECT_HEADER");
                if (mHeader != null) {
                    projectID = mHeader._ID;
                }
            }
            if (arguments.containsKey("DateInMs")) {
                dateInMs = arguments.getLong("DateInMs");
            }
            if (arguments.containsKey("TASK_ITEM")) {
                mTask = (MyTask) arguments.getSerializable("TASK_ITEM");
            }
            if (arguments.containsKey("IS_UPDATE")) {
                isUpdate = arguments.getBoolean("IS_UPDATE", false);
            }
        }
    }

    @Override
    public void OnAdded(boolean isSuccess, String msg) {
        makeToast(msg);
        if (isSuccess && getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void OnUpdate(boolean isSuccess, String msg) {
        makeToast(msg);
        if (isSuccess && getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        mETDate.setText(DateUtils.getDateDisplayFormat(calendar.getTimeInMillis()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply to GET_USER is handled; a reply without a User leaves the
        // previous assignee in place.
        if (requestCode == GET_USER && resultCode == Activity.RESULT_OK) {
            User user = (User) data.getSerializableExtra("USER_RESULT");
            if (user != null) {
                mETAssignTask.setText(user._Name);
                assigneeID = user._ID;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
