/*
 * Shows a form for inviting a person by name and email to the project whose ID arrives in the
 * "ProjectID" intent extra, with two radio buttons choosing the role. Pressing invite builds a
 * User, checks it, and passes it with the role flag and project ID to DataProvider.sendInvite. The
 * outcome comes back through OnResult on this activity. Both radio buttons report to the same
 * onCheckedChanged.
 */
package com.meldalor.bcapp.activities.rest_operations;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.server.communicator.InviteUserListener;
import com.meldalor.bcapp.server.helper.DataProvider;
import com.meldalor.bcapp.utils.AndroidUtils;

public class InviteUserActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, InviteUserListener {

    private EditText mETName, mETEmail;
    private RadioButton cmRadioButton, omRadioButton;
    private String projID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);

        setBackButton(true);
        initViews();
    }

    private void initViews() {
        cmRadioButton = findViewById(R.id.rb_cm);
        omRadioButton = findViewById(R.id.rb_om);

        mETName = findViewById(R.id.et_userName);
        mETEmail = findViewById(R.id.et_userEmail);

        cmRadioButton.setOnCheckedChangeListener(this);
        omRadioButton.setOnCheckedChangeListener(this);

        projID = getIntent().getStringExtra("ProjectID");

        findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {

            // Kept in the listener rather than in onClick so isValid can read the User that
            // onClick has just filled; each click replaces it with a fresh one.
            User inviteUser;

            @Override
            public void onClick(View view) {
                inviteUser = new User();
                inviteUser._ID = AndroidUtils.getUserUniqueKey();
                inviteUser._Email = mETEmail.getText().toString();
                inviteUser._Name = mETName.getText().toString();
                // Only the om button is read, so the flag is false both when cm is checked and
                // when neither button is.
                boolean isOM = omRadioButton.isChecked();
                if (isValid()) {
                    DataProvider provider = new DataProvider();
                    provider.sendInvite(InviteUserActivity.this, inviteUser, isOM, projID);
                }
            }

            // Checks run in order and the first failure shows its toast and stops the invite. The
            // mobile check passes on an empty number and otherwise needs exactly 10 characters, so
            // "12345" fails.
            private boolean isValid() {
                if (TextUtils.isEmpty(inviteUser._Name)) {
                    makeToast(getString(R.string.error_name));
                    return false;
                }

                if (TextUtils.isEmpty(inviteUser._Email)) {
                    makeToast(getString(R.string.error_email));
                    return false;
                }

                if (!TextUtils.isEmpty(inviteUser._MobileNo) && inviteUser._MobileNo.length() != 10) {
                    makeToast(getString(R.string.error_mno));
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        clearAll();
        if (b) {
            ((RadioButton) findViewById(compoundButton.getId())).setChecked(true);
        }
    }

    private void clearAll() {
        cmRadioButton.setChecked(false);
        omRadioButton.setChecked(false);
    }

    /**
     * The server message is always shown. Only on success does this screen close and the main list
     * open; on failure the typed input stays for another try.
     */
    @Override
    public void OnResult(boolean status, String message) {
        makeToast(message);
        if(status){
            finish();
            openMainActivity();
        }
    }
}
