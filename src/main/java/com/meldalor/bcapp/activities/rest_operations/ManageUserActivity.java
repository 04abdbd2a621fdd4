/*
 * Lists the users attached to the project passed in the "PROJECT_HEADER" extra, in a mode chosen
 * by the "MANAGE_USER_TYPE" extra, which also becomes the title. onCreate reads the extras, asks
 * DataProvider for every user, and onUserListRx picks the project's users out of that map. The
 * mode is compared case-insensitively with the title_manage_user and hint_assign strings. In
 * manage mode a long press offers removal; in assign mode a tap returns the user to the caller as
 * "USER_RESULT" with RESULT_OK.
 */
package com.meldalor.bcapp.activities.rest_operations;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ks.myutils.utils.DebugUtils;
import com.ks.myutils.utils.DialogUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.adapter.recycler.UserListAdapter;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.server.communicator.UserListener;
import com.meldalor.bcapp.server.helper.DataProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class ManageUserActivity extends BaseActivity implements UserListener, UserListAdapter.OnItemLongClickListener {

    private RecyclerView mRecyclerView;
    private UserListAdapter mAdapter;

    private ProjectHeader mHeader;
    private String mActivityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the main list layout, which is why the add button from that layout is hidden in
        // initViews.
        setContentView(R.layout.content_main);

        setBackButton(true);
        initViews();
        initLayouts();
        getData();
        getAllUsers();
        showProgressLayout();
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.recycler_view);

        findViewById(R.id.fab).setVisibility(View.GONE);
    }

    /**
     * Any failure reading the extras is only printed and leaves both fields unset.
     */
    private void getData() {
        try {
            mActivityType = getIntent().getStringExtra("MANAGE_USER_TYPE");
            mHeader = (ProjectHeader) getIntent().getSerializableExtra("PROJECT_HEADER");
            setTitle(mActivityType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAllUsers() {
        DataProvider dp = new DataProvider();
        dp.getUserList(ManageUserActivity.this);
    }

    @Override
    public void onItemLongClick(final User _User) {
        // Removal only applies in manage mode. The two loops find the map key whose value is this
        // user's ID; a role the user lacks keeps an empty string. A user only in the edit map, for
        // example, gives an empty read-only key and their edit key.
        if (mActivityType.equalsIgnoreCase(getString(R.string.title_manage_user))) {
            String userReadOnlyID = "", userEditOnlyID = "";
            for (String key : mHeader._UsersReadOnly.keySet()) {
                if (_User._ID.equalsIgnoreCase(mHeader._UsersReadOnly.get(key))) {
                    userReadOnlyID = key;
                    break;
                }
            }

            for (String key : mHeader._UsersEditOnly.keySet()) {
                if (_User._ID.equalsIgnoreCase(mHeader._UsersEditOnly.get(key))) {
                    userEditOnlyID = key;
                    break;
                }
            }

            // Final copies are needed because the dialog listener below captures them.
            final String finalReadOnlyID = userReadOnlyID;
            final String finalEditID = userEditOnlyID;

            DialogUtils.showAlertDialogWithYesNo(getContext(), getString(R.string.want_to_remove_user),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The success toast follows the RemoveUser call directly, without
                            // waiting for any reply. The list is then requested again and the main
                            // screen is opened.
                            DataProvider dp = new DataProvider();
                            dp.RemoveUser(mHeader._ID, finalReadOnlyID, finalEditID);
                            makeToast(getString(R.string.user_reomve_success));

                            getAllUsers();
                            try {
                                openMainActivity();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(User _User) {
        // Taps only act in assign mode; in manage mode they do nothing.
        if (mActivityType.equalsIgnoreCase(getString(R.string.hint_assign))) {
            Intent _Intent = new Intent();
            _Intent.putExtra("USER_RESULT", _User);
            setResult(Activity.RESULT_OK, _Intent);
            finish();
        }
    }


    @Override
    public void onUserListRx(HashMap<String, User> allUsers) {
        try {
            HashMap<String, User> userList = new HashMap<>();

            if (mHeader != null) {
                if (mActivityType.equalsIgnoreCase(getString(R.string.hint_assign))) {
                    userList.put(mHeader._AdminID, allUsers.get(mHeader._AdminID));
                } else {
                    for (String key : mHeader._UsersReadOnly.values()) {
                        User _User = allUsers.get(key);
                        try {
                            if (!userList.containsKey(_User._ID)) {
                                _User._CompanyName = String.format("%s (%s)", _User._CompanyName, getString(UserAccessLevel.READ_ONLY.getName()));
                                userList.put(_User._ID, _User);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                for (String key : mHeader._UsersEditOnly.values()) {
                    User _User = allUsers.get(key);
                    try {
                        if (!userList.containsKey(_User._ID)) {
                            if (!mActivityType.equalsIgnoreCase(getString(R.string.hint_assign))) {
                                _User._CompanyName = String.format("%s (%s)", _User._CompanyName, getString(UserAccessLevel.EDIT.getName()));
                            }
                            userList.put(_User._ID, _User);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // An empty result, such as when no project header was passed, hides the list and shows
            // the no-user message.
            if (!userList.isEmpty()) {
                mRecyclerView.setVisibility(View.VISIBLE);
                hideAll();
                if (mAdapter == null) {
                    mAdapter = new UserListAdapter(this, new ArrayList<>(userList.values()));
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.setList(new ArrayList<>(userList.values()));
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                mRecyclerView.setVisibility(View.GONE);
                showErrorLayout(getString(R.string.no_user_find));
            }
        } catch (Exception e) {
            DebugUtils.log(e);
        }

    }
}
