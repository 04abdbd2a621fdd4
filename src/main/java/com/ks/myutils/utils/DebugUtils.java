package com.ks.myutils.utils;

import android.util.Log;

/**
 * Logs to logcat under one tag; null arguments are logged as "null" rather than failing.
 */
public class DebugUtils {
    private static final String TAG = "KKDebug";

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Throwable throwable, String tag, String msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg), throwable);
    }
}
