/*
 * Lists a project's notes for one date as tabbed pages and lets the user add, open or remove
 * notes. getData must run before fetchData, which shows a progress layout and asks
 * DataProvider.FetchNotes for that project ID and date. The notes come back through OnListRx,
 * which creates the pager adapter on the first delivery and swaps the list on later ones. A tap
 * opens the edit screen. A long-press asks for confirmation and then calls RemoveNotes, whose
 * result reaches OnRemove.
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
import com.meldalor.bcapp.adapter.pager.NotesPagerAdapter;
import com.meldalor.bcapp.adapter.recycler.NotesListAdapter;
import com.meldalor.bcapp.beans.models.myproject.Notes;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.server.communicator.ProjectDataListener;
import com.meldalor.bcapp.server.helper.DataProvider;

import java.util.ArrayList;

public class NotesTabActivity extends BaseActivity implements NotesListAdapter.OnItemLongClickListener, ProjectDataListener.NotesDataListener, ProjectDataListener.NotesRemoveListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private NotesPagerAdapter mAdapter;

    /**
     * mDate and mProjectHeader are set only when both extras are present.
     */
    private long mDate;
    private ProjectHeader mProjectHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_with_fab);
        getData();
        initViews();
        setBackButton(true);
        setTitle(getString(R.string.title_list_notes));
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0);
        fetchData();
    }

    private void fetchData() {
        showProgressLayout();
        new DataProvider().FetchNotes(this, mDate, mProjectHeader._ID);
    }

    private void getData() {
        // Both extras are required. Otherwise mProjectHeader stays null, and fetchData reads its
        // _ID.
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
                // The index of the visible tab goes along as the position for the new note.
                openAddNotesActivity(mProjectHeader, mDate, viewPager.getCurrentItem());
            }
        });

        // Read-only users cannot add notes
        findViewById(R.id.fab).setVisibility(
                AppConfig.USER_ACCESS_LEVEL == UserAccessLevel.READ_ONLY.getValue()
                        ? View.GONE : View.VISIBLE
        );
    }

    @Override
    public void onItemLongClick(Notes item) {
        DialogUtils.showAlertDialogWithYesNo(this,
                getString(R.string.remove_ques),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataProvider provider = new DataProvider();
                        // item comes from the long-pressed note, and only its _ID is sent with the
                        // project ID and date.
                        provider.RemoveNotes(NotesTabActivity.this, mProjectHeader._ID, mDate, item._ID);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The No button closes the dialog through UIUtils rather than the dialog
                        // argument.
                        UIUtils.dismissDialog();
                    }
                });
    }

    @Override
    public void onItemClick(Notes notes) {
        openEditNotesActivity(mProjectHeader, mDate, notes);
    }

    @Override
    public void OnListRx(ArrayList<Notes> list) {
        try {
            // The first delivery creates the adapter and binds the tabs. Later deliveries reuse
            // it, so the tabs stay attached and only the data changes.
            if (mAdapter == null) {
                mAdapter = new NotesPagerAdapter(NotesTabActivity.this, getSupportFragmentManager(), list);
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
    public void OnRemove(boolean isSuccess, String message) {
        // Only the message is shown. The notes list is not fetched again here.
        makeToast(message);
    }
}
