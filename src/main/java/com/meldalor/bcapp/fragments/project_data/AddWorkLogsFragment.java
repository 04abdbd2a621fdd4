/*
 * Shows a form for creating or editing one work log in a project's daily record and sends it to
 * DataProvider. initViews wires the buttons and only then reads the project ID, day, update flag
 * and work log from the arguments. initAttachments, setData and setUserAccess depend on those
 * values, so onCreateView calls them after initViews. Plus and minus buttons step the workers
 * field by one and the hours field by a quarter hour, clamping at zero. Save parses the form into
 * a WorkLog, validates it, wraps it in a ProjectDailyData and waits for OnAdded or OnUpdate, which
 * finish the activity on success.
 */
package com.meldalor.bcapp.fragments.project_data;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ks.myutils.utils.DebugUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.beans.models.myproject.WorkLog;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.fragments.base.BaseFragment;
import com.meldalor.bcapp.server.communicator.ProjectDataListener;
import com.meldalor.bcapp.server.helper.DataProvider;
import com.meldalor.bcapp.utils.AndroidUtils;

import java.util.HashMap;

public class AddWorkLogsFragment extends BaseFragment implements ProjectDataListener.WorkLogEditListener {
    private EditText mETDesc;
    private EditText mETName;
    private EditText mETWorkers;
    private EditText mETWorkingHrs;
    /**
     * Defaults to an empty string, so a fragment built without a project fails the project check
     * in Save.
     */
    private String projectID = "";
    private long dateInMs = 0;
    /**
     * The work log passed for editing, or the one built on Save.
     */
    private WorkLog mWorkLog;
    /**
     * Decides both whether Save edits mWorkLog in place and whether setUserAccess applies the
     * read-only check.
     */
    private boolean isUpdate = false;

    public AddWorkLogsFragment() {
    }

    /**
     * Builds a fragment for a new work log on the given day of the given project.
     */
    public static AddWorkLogsFragment getInstance(String projectId, long dateTime) {
        AddWorkLogsFragment fragment = new AddWorkLogsFragment();
        Bundle args = new Bundle();
        args.putString("ProjectID", projectId);
        args.putLong("DateInMs", dateTime);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Builds a fragment prefilled from workLog; unless isUpdate is true, Save builds a new WorkLog
     * instead of editing the passed one.
     */
    public static AddWorkLogsFragment getInstance(String projectId, long dateTime, WorkLog workLog, boolean isUpdate) {
        AddWorkLogsFragment fragment = new AddWorkLogsFragment();
        Bundle args = new Bundle();
        args.putString("ProjectID", projectId);
        args.putLong("DateInMs", dateTime);
        args.putSerializable("WORK_LOG_ITEM", workLog);
        args.putBoolean("IS_UPDATE", isUpdate);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frag_add_work_log, container, false);
        initViews(rootView);
        // Same concatenation as for tasks, but ending in "WorkLogs/"; for example, user "u1",
        // project "p9" and day 1000 give "u1/p9/1000/WorkLogs/".
        initAttachments(rootView, AppConfig.MaxPhotosPerItem, AppConfig.loggedInUser._ID + "/" + projectID + "/" + dateInMs + "/WorkLogs/", getActivity());
        setData();
        setUserAccess(rootView);
        return rootView;
    }

    private void setUserAccess(View v) {
        // Only edits are restricted: a new work log keeps every control enabled at any access
        // level, while an edit by a READ_ONLY user disables them.
        if (isUpdate) {
            boolean isEnable = AppConfig.USER_ACCESS_LEVEL != UserAccessLevel.READ_ONLY.getValue();
            enableDisableViews(isEnable,
                    v.findViewById(R.id.iv_workers_plus),
                    v.findViewById(R.id.iv_workers_minus),
                    v.findViewById(R.id.iv_hrs_minus),
                    v.findViewById(R.id.iv_hrs_plus),
                    v.findViewById(R.id.til_name),
                    v.findViewById(R.id.til_workers),
                    v.findViewById(R.id.til_hrs),
                    v.findViewById(R.id.btn_save),
                    v.findViewById(R.id.til_desc),
                    v.findViewById(R.id.tv_attachemnts));
        }
    }

    private void setData() {
        if (mWorkLog != null) {
            mETName.setText(mWorkLog._Name);
            mETDesc.setText(mWorkLog._Description);
            // Numbers are shown as Java prints them, so 8 hours appear as "8.0", which the
            // steppers and Save can parse back.
            mETWorkers.setText(String.valueOf(mWorkLog._Workers));
            mETWorkingHrs.setText(String.valueOf(mWorkLog._WorkingHrs));
            // The log's attachment map replaces the inherited attachmentsHashMap before
            // setAttachments shows it.
            attachmentsHashMap = mWorkLog._Attachments;
            setAttachments();
        }
    }

    private void initViews(View rootView) {
        mETName = rootView.findViewById(R.id.et_name);
        mETDesc = rootView.findViewById(R.id.et_desc);

        mETWorkers = rootView.findViewById(R.id.et_workers);
        mETWorkingHrs = rootView.findViewById(R.id.et_working_hrs);

        // The four stepper buttons only rewrite the text fields; Save reads the values again from
        // the text.
        View ivworkersPlus = rootView.findViewById(R.id.iv_workers_plus),
                ivworkersMinus = rootView.findViewById(R.id.iv_workers_minus),
                ivhrsPlus = rootView.findViewById(R.id.iv_hrs_plus),
                ivhrsMinus = rootView.findViewById(R.id.iv_hrs_minus);

        ivworkersPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOneWorker();
            }
        });
        ivworkersMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusOneWorker();
            }
        });

        ivhrsPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addHrs();
            }
        });

        ivhrsMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusHrs();
            }
        });

        rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // New entries get a fresh object, so only update mode writes the form values
                    // into the passed work log.
                    if (!isUpdate || mWorkLog == null) {
                        mWorkLog = new WorkLog();
                    }
                    mWorkLog._Name = mETName.getText().toString();
                    mWorkLog._Description = mETDesc.getText().toString();
                    // Blank or non-numeric workers or hours throw here; the catch asks for numbers
                    // and nothing is saved.
                    mWorkLog._Workers = Integer.parseInt(mETWorkers.getText().toString());
                    mWorkLog._WorkingHrs = Float.parseFloat(mETWorkingHrs.getText().toString());
                    mWorkLog._Attachments = attachmentsHashMap;
                    // Validation runs on the parsed values before any ID is assigned or the
                    // project is checked.
                    if (isValid(mWorkLog)) {
                        // Only a log without an ID gets a new key, so an edited log keeps its key.
                        if (TextUtils.isEmpty(mWorkLog._ID))
                            mWorkLog._ID = AndroidUtils.getWorkLogUniqueKey();

                        // Without a project there is nowhere to store the work log.
                        if (TextUtils.isEmpty(projectID)) {
                            makeToast(R.string.invalid_project);
                            return;
                        }
                        // The record sent holds just this log, keyed by its ID, for dateInMs and
                        // projectID; this fragment is passed as the listener for the result.
                        DataProvider dataProvider = new DataProvider();
                        ProjectDailyData data = new ProjectDailyData();
                        data._DateTimeInMs = dateInMs;
                        data._ProjectID = projectID;
                        data._WorkLogs = new HashMap<>();
                        data._WorkLogs.put(mWorkLog._ID, mWorkLog);
                        dataProvider.AddUpdateWorkLog(AddWorkLogsFragment.this, data, isUpdate);
                    }
                } catch (Exception e) {
                    // Every exception from the block lands here, so this message is shown
                    // whichever step threw.
                    DebugUtils.log(e);
                    makeToast(R.string.error_workers_hours_number);
                }
            }

            // Checks name, description, workers and then hours, stopping at the first failure with
            // its own toast; for the two numbers, only exactly zero is rejected.
            private boolean isValid(WorkLog workLog) {
                try {
                    if (TextUtils.isEmpty(workLog._Name)) {
                        makeToast(R.string.error_name);
                        return false;
                    }

                    if (TextUtils.isEmpty(workLog._Description)) {
                        makeToast(R.string.error_desc);
                        return false;
                    }
                    if (workLog._Workers == 0) {
                        makeToast(R.string.error_workers);
                        return false;
                    }
                    if (workLog._WorkingHrs == 0) {
                        makeToast(R.string.error_workingHrs);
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
            if (arguments.containsKey("ProjectID"))
                projectID = arguments.getString("ProjectID");
            if (arguments.containsKey("DateInMs")) {
                dateInMs = arguments.getLong("DateInMs");
            }
            if (arguments.containsKey("IS_UPDATE")) {
                isUpdate = arguments.getBoolean("IS_UPDATE", false);
            }
            // A failed cast of the stored item is only logged, which leaves mWorkLog null and the
            // form blank.
            if (arguments.containsKey("WORK_LOG_ITEM")) {
                try {
                    mWorkLog = (WorkLog) arguments.getSerializable("WORK_LOG_ITEM");
                } catch (Exception e) {
                    DebugUtils.log(e);
                }
            }
        }
    }

    /**
     * Lowers the hours by 0.25 and clamps at zero; the int 0 in the conditional is promoted to
     * float, so "1.0" becomes "0.75" and "0.1" becomes "0.0". Blank or non-numeric text is reset
     * to "0".
     */
    private void minusHrs() {
        try {
            Float value = Float.parseFloat(mETWorkingHrs.getText().toString());
            value -= 0.25f;
            mETWorkingHrs.setText(String.valueOf(value <= 0 ? 0 : value));
        } catch (Exception e) {
            mETWorkingHrs.setText("0");
            DebugUtils.log(e);
        }
    }

    /**
     * Raises the hours by 0.25 with no upper bound, so "2" becomes "2.25". Text that does not
     * parse, including a blank field, becomes "0", so the first press on an empty field does not
     * add a quarter hour.
     */
    private void addHrs() {
        try {
            Float value = Float.parseFloat(mETWorkingHrs.getText().toString());
            value += 0.25f;
            mETWorkingHrs.setText(String.valueOf(value));
        } catch (Exception e) {
            mETWorkingHrs.setText("0");
            DebugUtils.log(e);
        }

    }

    /**
     * Lowers the count by one and clamps at zero, so "3" becomes "2" and "0" stays "0"; text that
     * does not parse is reset to "0".
     */
    private void minusOneWorker() {
        try {
            Integer value = Integer.parseInt(mETWorkers.getText().toString());
            value -= 1;
            mETWorkers.setText(String.valueOf(value <= 0 ? 0 : value));
        } catch (Exception e) {
            mETWorkers.setText("0");
            DebugUtils.log(e);
        }
    }

    /**
     * Raises the count by one, so "3" becomes "4"; a blank or non-numeric field is reset to "0"
     * instead.
     */
    private void addOneWorker() {
        try {
            Integer value = Integer.parseInt(mETWorkers.getText().toString());
            value += 1;
            mETWorkers.setText(String.valueOf(value));
        } catch (Exception e) {
            DebugUtils.log(e);
            mETWorkers.setText("0");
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
}
