/*
 * Signs a user in with an id and password through DataProvider.Login, and the outcome comes back
 * through the LoginResult callbacks. An account not yet verified must then match a one-time code
 * sent by email before reaching the main screen. A forgot-password path mails a code to the
 * address typed in the id field; when the typed code matches, it asks DataProvider to reset the
 * password, and the outcome comes back through onResult as a snackbar. A UIUtils progress dialog
 * is shown before the login request and dismissed on failure or when a code dialog is cancelled.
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
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.server.communicator.LoginResult;
import com.meldalor.bcapp.server.communicator.ResetPassWordListener;
import com.meldalor.bcapp.server.helper.DataProvider;
import com.meldalor.bcapp.service.SendEmail;
import com.meldalor.bcapp.utils.AndroidUtils;

public class LoginActivity extends BaseActivity implements LoginResult, ResetPassWordListener {

    private EditText mETPIN;
    private EditText mETUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        mETPIN = findViewById(R.id.et_mpassword);
        mETUserID = findViewById(R.id.et_userID);
    }

    /**
     * The id is checked before the password, so with both empty only the id prompt appears. The
     * progress dialog and request start only when both fields are non-empty.
     */
    public void onLoginClick(View v) {
        hideSoftKeyBoard();
        String pin = mETPIN.getText().toString();
        String id = mETUserID.getText().toString();

        if (TextUtils.isEmpty(id)) {
            makeToast(R.string.please_enter_your_userID);
        } else if (TextUtils.isEmpty(pin)) {
            makeToast(R.string.please_enter_your_mpassword);
        } else {
            DataProvider dataProvider = new DataProvider();
            UIUtils.showDialog(this);
            dataProvider.Login(id, pin, this);
        }
    }


    @Override
    public void OnLoginSuccess(String msg) {
        // This callback reads _isVerified, and below _Email, from AppConfig.loggedInUser, so that
        // user must already be filled by the time login success is reported.
        if (AppConfig.loggedInUser._isVerified) {
            success();
        } else {
            // The code is held in a final local that the listener captures, so each login
            // attempt's dialog compares against the code generated for that attempt.
            final String otp = AndroidUtils.getOTP();
            SendEmail.mail(this, AppConfig.loggedInUser._Email, getString(R.string.otp), String.format(getString(R.string.otp_msg), otp, getString(R.string.app_name)), "");
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_otp);
            // The dialog is 90% of the screen width, truncated to int; for example, a 1080 px
            // screen gives 972 px. Its height wraps the content.
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            final EditText editTextOTP = dialog.findViewById(R.id.et_otp);
            dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String enteredOtp = editTextOTP.getText().toString();

                    if (TextUtils.isEmpty(enteredOtp)) {
                        makeToast(R.string.error_otp);
                    } else if (enteredOtp.equalsIgnoreCase(otp)) {
                        success();

                    } else {
                        makeToast(R.string.invalid_otp);
                    }

                }
            });

            // Cancelling the code dialog dismisses the progress dialog shown in onLoginClick, so
            // the login screen is usable again.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    UIUtils.dismissDialog();
                }
            });

            dialog.show();

        }
    }

    /**
     * The verified flag is set and saved only when it was false, so an already verified user
     * causes no server write. finish() removes this screen, so back does not return to login.
     */
    private void success() {
        if (!AppConfig.loggedInUser._isVerified) {
            AppConfig.loggedInUser._isVerified = true;
            DataProvider dataProvider = new DataProvider();
            dataProvider.UpdateUserData();
        }
        openMainActivity();
        finish();
    }

    /**
     * Dismisses the progress dialog before showing the error so the user can retry.
     */
    @Override
    public void OnLoginFailed(String error) {
        UIUtils.dismissDialog();
        makeToast(error);
    }

    /**
     * The id field is used as the email address here and is only checked for being non-empty; no
     * format check is made before mailing.
     */
    public void onClickForgotPassword(View v) {

        final String email = mETUserID.getText().toString();

        if (!TextUtils.isEmpty(email)) {

            final String otp = AndroidUtils.getOTP();
            SendEmail.mail(this, email, getString(R.string.otp), String.format(getString(R.string.otp_msg), otp, getString(R.string.app_name)), "");
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_otp);
            dialog.setTitle(R.string.forgot_password);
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
                        // LoginActivity is passed as the ResetPassWordListener, so the reset
                        // outcome arrives in onResult below.
                        dataProvider.ResetPassword(LoginActivity.this, email);
                        dialog.dismiss();
                    } else {
                        makeToast(R.string.invalid_otp);
                    }

                }
            });

            // The cancel handling is the same as in the login code dialog.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    UIUtils.dismissDialog();
                }
            });

            dialog.show();


        } else {
            makeToast(R.string.error_email);
        }
    }

    public void onClickSignUp(View v) {
        openSignUpActivity();
    }

    @Override
    public void onResult(boolean success, String msg) {
        // On success, msg is inserted into the new_pass template; on failure, msg is shown as it
        // is. The OK action only hides the snackbar.
        showSnackBar(findViewById(R.id.root_view), success ? String.format(getString(R.string.new_pass), msg) : msg, "OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSnackBar();
            }
        });
    }
}
