/*
 * Gates app startup. It stops with an alert when memory is low or Google Play Services are
 * missing; otherwise it starts Firebase setup and waits for the FBConnectionListener callbacks. On
 * a successful connection it restores the saved user from preferences as JSON into
 * AppConfig.loggedInUser. It routes to the main screen when that user has a non-empty id, and to
 * login otherwise. A failed connection only shows the error code and keeps this screen open.
 */
package com.meldalor.bcapp.activities.base_operations;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ks.myutils.utils.DebugUtils;
import com.ks.myutils.utils.DialogUtils;
import com.ks.myutils.utils.GSONUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.helper.PreferenceHelper;
import com.meldalor.bcapp.server.communicator.FBConnectionListener;
import com.meldalor.bcapp.server.firebase.FireBaseHelper;
import com.meldalor.bcapp.utils.AndroidUtils;

public class SplashActivity extends BaseActivity implements FBConnectionListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Both alert branches leave the app on the splash screen with no further navigation.
        if (isLowMemory()) {
            DialogUtils.showAlertDialogWithOK(SplashActivity.this, "No memory available, please clear some memory and try again.");
        } else if (!AndroidUtils.isGooglePlayServicesAvailable(SplashActivity.this)) {
            DialogUtils.showAlertDialogWithOK(SplashActivity.this, "No Google Play Services");
        } else {
            // Passes this activity, which implements FBConnectionListener, so startup continues in
            // OnConnectionSuccess or OnConnectionFailed.
            FireBaseHelper.createInstance(SplashActivity.this);
        }
    }

    private void startApp() {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // A zero delay still posts the navigation to the current thread's message queue, so it
            // runs after this callback returns rather than inline.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the parse yields null, reading _ID throws and the catch sends the
                        // user to login. A user with an empty id also goes to login.
                        AppConfig.loggedInUser = GSONUtils.getObjectFromString(PreferenceHelper.getInstance().getUser(), User.class);
                        if (!TextUtils.isEmpty(AppConfig.loggedInUser._ID)) {
                            openMainActivity();
                        } else {
                            openLoginScreen();
                        }
                    } catch (Exception e) {
                        DebugUtils.log(e);
                        openLoginScreen();
                    }
                    // finish() runs on every path, so pressing back never returns to the splash
                    // screen.
                    finish();
                }
            }, 0);
        } catch (Exception e) {
            DebugUtils.log(e, getLocalClassName(), "init in Splash");
            e.printStackTrace();
        }
    }

    @Override
    public void OnConnectionSuccess(String msg) {
        startApp();
    }

    @Override
    public void OnConnectionFailed(String errorCode) {
        makeToast(errorCode);
    }
}
