/*
 * Creates the PreferenceHelper instance when the process starts and keeps the application in a
 * static field for getContext.
 */
package com.meldalor.bcapp.config;

import android.app.Application;
import android.content.Context;

import com.meldalor.bcapp.helper.PreferenceHelper;

public class MyApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        PreferenceHelper.createInstance(this);

        appContext = this;

    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return appContext;
    }
}
