/*
 * Registers a new account. After local checks on name, id and password, it builds a User with a
 * generated unique key and mails a one-time code to the id treated as an email address. Only when
 * the typed code matches does it create the user through DataProvider. The server answer arrives
 * through SignUpListener: OnResult makes the built user the logged-in user on success, and
 * OnAlreadyExists reports a duplicate. The progress dialog shown before the code dialog stays up
 * until one of these callbacks or a cancel dismisses it.
 */
package com.meldalor.bcapp.activities.base_operations;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ks.myutils.utils.UIUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.server.communicator.SignUpListener;
import com.meldalor.bcapp.server.helper.DataProvider;
import com.meldalor.bcapp.service.SendEmail;
import com.meldalor.bcapp.utils.AndroidUtils;

public class SignUpActivity extends BaseActivity implements SignUpListener {

    private EditText mETPIN, mETUserID, mETUserName;
    /**
     * Holds the user built on the last valid click so OnResult can install it as
     * AppConfig.loggedInUser. Each new valid click replaces it with a fresh User and a fresh
     * unique key.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initViews();
    }

    private void initViews() {
        mETPIN = findViewById(R.id.et_mpassword);
        mETUserID = findViewById(R.id.et_userID);
        mETUserName = findViewById(R.id.et_userName);
    }


    public void onSignUpClick(View v) {
        hideSoftKeyBoard();
        String userName = mETUserName.getText().toString();
        String pin = mETPIN.getText().toString();
        String id = mETUserID.getText().toString();

        // The checks run in the order name, id, password present, then password length of at least
        // 6; for example, "12345" is rejected and "123456" accepted.
        if (TextUtils.isEmpty(userName)) {
            makeToast(R.string.please_enter_your_userName);
        } else if(TextUtils.isEmpty(id)){
            makeToast(R.string.please_enter_your_userID);
        } else if (TextUtils.isEmpty(pin)) {
            makeToast(R.string.please_enter_your_mpassword);
        } else if (pin.length() < 6) {
            makeToast(getString(R.string.pass_len_error));
        }
        else {

            UIUtils.showDialog(this);

            mUser = new User();
            mUser._Password = pin;
            mUser._Email = id;
            mUser._Name = userName;
            mUser._ID = AndroidUtils.getUserUniqueKey();

            final String otp = AndroidUtils.getOTP();
            SendEmail.mail(this, id, getString(R.string.otp), String.format(getString(R.string.otp_msg), otp, getString(R.string.app_name)), "");
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_otp);
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            final EditText editTextOTP = dialog.findViewById(R.id.et_otp);
            dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String enteredOtp = editTextOTP.getText().toString();

                    if (TextUtils.isEmpty(enteredOtp)) {
                        makeToast(R.string.error_otp);
                    } else if (enteredOtp.equalsIgnoreCase(otp)) {
                        DataProvider dataProvider = new DataProvider();
                        // The account is marked verified only after the code matches, so it is
                        // created already verified and LoginActivity later skips its code step for
                        // it.
                        mUser._isVerified = true;
                        dataProvider.createUser(mUser, SignUpActivity.this);
                        // Only the code dialog closes here; the progress dialog remains until
                        // OnResult or OnAlreadyExists dismisses it.
                        dialog.dismiss();
                    } else {
                        makeToast(R.string.invalid_otp);
                    }

                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    UIUtils.dismissDialog();
                }
            });

            dialog.show();


        }
    }


    @Override
    public void OnResult(boolean success, String msg) {
        // The server message is shown in both outcomes. Only on success does mUser become the
        // logged-in user, the main screen open and this screen finish.
        UIUtils.dismissDialog();
        makeToast(msg);
        if (success) {
            AppConfig.loggedInUser = mUser;
            openMainActivity();
            finish();
        }
    }

    @Override
    public void OnAlreadyExists(User user) {

        UIUtils.dismissDialog();
        makeToast(getString(R.string.already_signed_up));
    }
}
