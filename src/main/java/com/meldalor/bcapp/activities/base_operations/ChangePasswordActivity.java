/*
 * Lets the logged-in user replace their password: the save button runs a chain of checks on the
 * three text fields and shows the first failing check as a toast. Only when every check passes
 * does it write the new value into the shared AppConfig.loggedInUser and ask a DataProvider to
 * push that user record. The old password is checked against AppConfig.loggedInUser, so that user
 * must already be set before this screen opens.
 */
package com.meldalor.bcapp.activities.base_operations;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.server.helper.DataProvider;

public class ChangePasswordActivity extends BaseActivity {

    private EditText mETNewPass, mETNewRepeatPass, mETOldPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setBackButton(true);
        initViews();
    }

    private void initViews() {
        mETNewPass = findViewById(R.id.et_userNew);
        mETNewRepeatPass = findViewById(R.id.et_userRepeat);
        mETOldPass = findViewById(R.id.et_userOld);
        // The else-if chain stops at the first failure, so order decides which message appears.
        // For example, with every field empty only the old-password prompt shows. A new password
        // of "abc12" (5 characters) fails the length check, while "abc123" passes.
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {if (TextUtils.isEmpty(mETOldPass.getText().toString())) {
                makeToast(getString(R.string.enter_old_pass));
            }else if (TextUtils.isEmpty(mETNewPass.getText().toString())) {
                    makeToast(getString(R.string.enter_new_pass));
                }else if (mETNewPass.getText().toString().length() < 6) {
                    makeToast(getString(R.string.pass_len_error));
                } else if (TextUtils.isEmpty(mETNewRepeatPass.getText().toString())) {
                    makeToast(getString(R.string.enter_repeat_Pass));
                } else if (!mETOldPass.getText().toString().equalsIgnoreCase(AppConfig.loggedInUser._Password)) {
                    makeToast(getString(R.string.wrong_old_pass));
                } else if (mETNewPass.getText().toString().equals(mETOldPass.getText().toString())) {
                    makeToast(getString(R.string.new_old_same_error));
                } else if (!mETNewPass.getText().toString().equals(mETNewRepeatPass.getText().toString()))
                    makeToast(getString(R.string.new_repeat_pass_error));
                else {
                    // The shared user object is changed before UpdateUserData is called, and that
                    // call takes no argument. The success toast and finish() follow at once,
                    // without waiting for any result from the update.
                    AppConfig.loggedInUser._Password=mETNewPass.getText().toString();
                    DataProvider dataProvider = new DataProvider();
                    dataProvider.UpdateUserData();
                    makeToast(getString(R.string.cp_success));
                    finish();
                }
            }
        });
    }
}
