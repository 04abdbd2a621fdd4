/*
 * Home screen listing the projects the logged-in user may see, with a navigation drawer, a search
 * box and an add-project button. onCreate builds the views, then setData shows progress and asks
 * DataProvider for the project list. The reply lands in OnFetchList, which keeps only projects
 * where the user is admin, editor or reader, stores how many remain in count, and creates or
 * refreshes the adapter. That count gates the add button against
 * AppConfig.loggedInUser._MaxProjects. The search box filters the same adapter once it exists.
 */
package com.meldalor.bcapp.activities.rest_operations;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.ks.myutils.utils.AndroidUtilsLib;
import com.ks.myutils.utils.DebugUtils;
import com.ks.myutils.utils.DialogUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.adapter.recycler.ProjectListAdapter;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.helper.PreferenceHelper;
import com.meldalor.bcapp.server.communicator.ProjectHeaderListener;
import com.meldalor.bcapp.server.helper.DataProvider;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener, ProjectListAdapter.OnItemLongClickListener, ProjectHeaderListener.FetchList {

    private RecyclerView mRecyclerView;
    private ProjectListAdapter mAdapter;
    /**
     * Kept as a field so onResume can rewrite it from AppConfig.loggedInUser each time the screen
     * comes back.
     */
    private TextView name;
    /**
     * Number of visible projects after filtering; it stays 0 until the first list arrives, so the
     * add button is never blocked before then.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initLayouts();
        // initViews must run before setData, because OnFetchList writes to mRecyclerView, which
        // initViews assigns.
        initViews();
        setData();
    }

    private void setData() {
        showProgressLayout();
        DataProvider dp = new DataProvider();
        dp.getProjectList(this);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        NavigationView navigationView = findViewById(R.id.nav_view);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        FloatingActionButton fab = findViewById(R.id.fab);
        mRecyclerView = findViewById(R.id.recycler_view);

        setSupportActionBar(toolbar);
        this.setTitle(R.string.title_activity_main);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With _MaxProjects at 3, a count of 2 opens the add screen and a count of 3 shows
                // the limit toast with 3 filled into the message.
                if (count < AppConfig.loggedInUser._MaxProjects) {
                    openAddProjectActivity();
                } else {
                    makeToast(String.format(getString(R.string.max_proj_limit), AppConfig.loggedInUser._MaxProjects));
                }
            }
        });

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        // If any header view is missing, the exception is printed and the rest of the header setup
        // is skipped, including the email text and the profile click handler.
        try {
            View headerView = navigationView.getHeaderView(0);
            name = headerView.findViewById(R.id.tv_user_name);
            View navHeader = headerView.findViewById(R.id.nav_head);
            TextView email = headerView.findViewById(R.id.tv_user_email);
            updateNameonUI();
            email.setText(AppConfig.loggedInUser._Email);

            navHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMyProfileActivity();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The try keeps onResume from failing when the header lookup left name null or no user is
     * logged in.
     */
    private void updateNameonUI() {
        try {
            name.setText(AppConfig.loggedInUser._Name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNameonUI();
    }

    /**
     * Back first closes an open drawer. Otherwise it asks before leaving: the positive button
     * exits the app and the negative one only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            DialogUtils.ExitDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AndroidUtilsLib.ExitApp(MainActivity.this);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DialogUtils.dismissDialog();
                }
            });
        }
    }

    /**
     * IDs not listed do nothing. The drawer still closes and true is returned, so the item counts
     * as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_help:
                openHelpURL();
                break;

            case R.id.nav_subsciption:
                actionSubscription();
                break;

            case R.id.nav_reminders:
                actionReminders();
                break;

            case R.id.nav_cp:
                openChangePasswordActivity();
                break;

            case R.id.nav_logout:
                actionLogout();
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void actionLogout() {
        // In the confirm handler, ExitApp is called first, then the saved preferences are cleared,
        // then the login screen is opened.
        DialogUtils.LogoutDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AndroidUtilsLib.ExitApp(MainActivity.this);
                PreferenceHelper.getInstance().clearAll();
                openLoginScreen();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogUtils.dismissDialog();
            }
        });
    }

    private void openHelpURL() {
        DataProvider dp = new DataProvider();
        dp.getHelp();
    }

    private void actionSubscription() {
        openSubscriptionScreen();
    }

    private void actionReminders() {
        openReminderScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The search view takes its searchable settings from this activity's component.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Before the first list arrives there is no adapter, so typing in the search
                    // box has no effect.
                    if (mAdapter != null) {
                        mAdapter.getFilter().filter(newText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A null header is treated like reaching the project limit and shows the same max-projects
     * toast as the add button, formatted through getString arguments instead of String.format.
     */
    @Override
    public void onItemClick(ProjectHeader _Header) {
        if (_Header == null) {
            makeToast(getString(R.string.max_proj_limit, AppConfig.loggedInUser._MaxProjects));
            return;
        }
        openProjectDetailsActivity(_Header);
    }

    @Override
    public void onItemLongClick(ProjectHeader _Header) {
        // Do Nothing
    }

    @Override
    public void OnFetchList(ArrayList<ProjectHeader> mHeaders) {

        try {
            if (mHeaders != null) {
                // The parameter is replaced by the filtered list, so the adapter only ever holds
                // visible projects. count changes only for a non-null reply, so a null reply keeps
                // the previous count.
                mHeaders = filterList(mHeaders);
                count = mHeaders.size();
            }
            // A null list, or one with no project of this user, shows the empty-state layout.
            if (mHeaders != null && !mHeaders.isEmpty()) {

                hideAll();
                mRecyclerView.setVisibility(View.VISIBLE);
                // The adapter is created once; later fetches swap its list and notify it, which
                // keeps any active search filter tied to the same adapter object.
                if (mAdapter == null) {
                    mAdapter = new ProjectListAdapter(this, mHeaders);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.setList(mHeaders);
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                mRecyclerView.setVisibility(View.GONE);
                showErrorLayout(getString(R.string.no_project_found));
            }
        } catch (Exception e) {
            // Any exception, including one thrown inside filterList, abandons the whole update and
            // leaves the screen as it was.
            DebugUtils.log(e);
        }
    }

    /**
     * A project is kept when the user's ID matches _AdminID ignoring case, or appears among the
     * values of the edit-only or read-only maps; the map keys play no part here. The else-if chain
     * adds each project once, so a user who is both admin and reader still yields one entry. A
     * null _AdminID or map throws and ends the whole update.
     */
    private ArrayList<ProjectHeader> filterList(ArrayList<ProjectHeader> list) {
        ArrayList<ProjectHeader> finalList = new ArrayList<>();

        for (ProjectHeader mHeader : list) {
            if (mHeader._AdminID.equalsIgnoreCase(AppConfig.loggedInUser._ID)) {
                finalList.add(mHeader);
            } else if (mHeader._UsersEditOnly.containsValue(AppConfig.loggedInUser._ID)) {
                finalList.add(mHeader);
            } else if (mHeader._UsersReadOnly.containsValue(AppConfig.loggedInUser._ID)) {
                finalList.add(mHeader);
            }
        }
        return finalList;
    }
}
