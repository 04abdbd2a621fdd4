/*
 * Hosts a single add or edit fragment in one container, chosen by matching the "TITLE" intent
 * extra case-insensitively against string resources. setFragment reads the optional date and
 * ProjectHeader extras, shows the title, and builds one replace transaction for the matching
 * branch before committing it. Update branches also read a serialized item (attachments map, note,
 * work log or task). If that item is null, the user gets an error toast and the activity finishes.
 * Without a "TITLE" extra the container is left empty.
 */
package com.meldalor.bcapp.activities.projectData;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.ks.myutils.utils.DebugUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.beans.models.myproject.MyTask;
import com.meldalor.bcapp.beans.models.myproject.Notes;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.beans.models.myproject.WorkLog;
import com.meldalor.bcapp.fragments.project_data.AddAttachmentFragment;
import com.meldalor.bcapp.fragments.project_data.AddNotesFragment;
import com.meldalor.bcapp.fragments.project_data.AddProjectFragment;
import com.meldalor.bcapp.fragments.project_data.AddTaskFragment;
import com.meldalor.bcapp.fragments.project_data.AddWorkLogsFragment;

import java.util.HashMap;

public class MyFragmentActivity extends BaseActivity {

    private FrameLayout mContainer;

    private ProjectHeader mProjectHeader;
    /**
     * Defaults to 0 when the "DateInMs" extra is absent.
     */
    private long mdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_container);
        initViews();
        setBackButton(true);
        setFragment();
    }

    private void setFragment() {
        // Every fragment choice depends on "TITLE", so an intent without it shows only the empty
        // container.
        if (getIntent() != null && getIntent().hasExtra("TITLE")) {
            if (getIntent().hasExtra("DateInMs"))
                mdate = getIntent().getLongExtra("DateInMs", 0);
            if (getIntent().hasExtra("PROJECT_HEADER"))
                mProjectHeader = (ProjectHeader) getIntent().getSerializableExtra("PROJECT_HEADER");

            // The title doubles as the selector. The caller must send one of the string resources
            // below, in any case, for a fragment to appear.
            String title = getIntent().getStringExtra("TITLE");
            setTitle(title);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (title.equalsIgnoreCase(getString(R.string.title_add_attachment))) {
                if(getIntent().hasExtra("ATTACHMENTS_ITEM")){
                    try {
                        // The raw map is passed as-is, and the final true argument marks the
                        // attachment fragment as working on existing data.
                        HashMap map = (HashMap) getIntent().getSerializableExtra("ATTACHMENTS_ITEM");
                        if(map==null){
                            makeToast(R.string.unknown_error);
                            getActivity().finish();
                        }else {
                            transaction.replace(R.id.container,
                                    AddAttachmentFragment.getInstance(mProjectHeader._ID, mdate, map, true));
                        }
                    }catch (Exception e){
                        DebugUtils.log(e);
                    }
                }
            } else if (title.equalsIgnoreCase(getString(R.string.title_add_note))) {
                // Defaults to 0 when "CURRENT_ITEM" is missing. The value is forwarded to
                // AddNotesFragment as its position.
                int position = 0;
                if (getIntent().hasExtra("CURRENT_ITEM"))
                    position = getIntent().getIntExtra("CURRENT_ITEM", 0);
                transaction.replace(R.id.container,
                        AddNotesFragment.getInstance(mProjectHeader._ID, mdate, position));
            } else if (title.equalsIgnoreCase(getString(R.string.title_update_note))) {
                // Same position lookup as the add branch, plus the existing note and the true
                // flag.
                int position = 0;
                if (getIntent().hasExtra("CURRENT_ITEM"))
                    position = getIntent().getIntExtra("CURRENT_ITEM", 0);
                if(getIntent().hasExtra("NOTES_ITEM")){
                    try {
                        Notes notes = (Notes) getIntent().getSerializableExtra("NOTES_ITEM");
                        if(notes==null){
                            makeToast(R.string.unknown_error);
                            getActivity().finish();
                        }else {
                            transaction.replace(R.id.container,
                                    AddNotesFragment.getInstance(mProjectHeader._ID, mdate, position, notes, true));
                        }
                    }catch (Exception e){
                        DebugUtils.log(e);
                    }
                }
            } else if (title.equalsIgnoreCase(getString(R.string.title_add_work))) {
                // Adding a work log needs only the project ID and the date.
                transaction.replace(R.id.container,
                        AddWorkLogsFragment.getInstance(mProjectHeader._ID, mdate));
            } else if (title.equalsIgnoreCase(getString(R.string.title_update_work))) {
                if(getIntent().hasExtra("WORK_LOG_ITEM")){
                    try {
                        WorkLog log = (WorkLog) getIntent().getSerializableExtra("WORK_LOG_ITEM");
                        if(log==null){
                            makeToast(R.string.unknown_error);
                            getActivity().finish();
                        }else {
                            transaction.replace(R.id.container,
                                    AddWorkLogsFragment.getInstance(mProjectHeader._ID, mdate, log, true));
                        }
                    }catch (Exception e){
                        DebugUtils.log(e);
                    }
                }
            } else if (title.equalsIgnoreCase(getString(R.string.title_add_task))) {
                // Task fragments receive the whole ProjectHeader rather than just its _ID.
                transaction.replace(R.id.container,
                        AddTaskFragment.getInstance(mProjectHeader, mdate));
            } else if (title.equalsIgnoreCase(getString(R.string.title_update_task))) {
                if(getIntent().hasExtra("TASK_ITEM")){
                    try {
                        MyTask task = (MyTask) getIntent().getSerializableExtra("TASK_ITEM");
                        if(task==null){
                            makeToast(R.string.unknown_error);
                            getActivity().finish();
                        }else {
                            transaction.replace(R.id.container,
                                    AddTaskFragment.getInstance(mProjectHeader, mdate, task, true));
                        }
                    }catch (Exception e){
                        DebugUtils.log(e);
                    }

                }
            } else if (title.equalsIgnoreCase(getString(R.string.title_add_project))) {
                // Adding a project takes no arguments. Editing passes the current header with the
                // true flag.
                transaction.replace(R.id.container,
                        AddProjectFragment.getInstance());
            } else if (title.equalsIgnoreCase(getString(R.string.title_edit_project))) {
                transaction.replace(R.id.container,
                        AddProjectFragment.getInstance(mProjectHeader, true));
            }
            // Runs for every titled intent. When no branch matched, the committed transaction has
            // no operations.
            transaction.commit();
        }
    }

    private void initViews() {
        // The field is looked up, but fragments are placed by the container's id, not through this
        // reference.
        mContainer = findViewById(R.id.container);
    }
}
