package com.ks.myutils.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AndroidUtilsLib {

    /**
     * Finishes the activity and every activity below it in its task. The process keeps running and
     * this method returns normally, so the caller may go on (e.g. open the login screen).
     */
    public static void ExitApp(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
    }

    /**
     * Opens the URL in whatever app handles it. Works with an Application context (new task); a
     * URL that no app can open is only logged.
     */
    public static void openURL(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugUtils.log(e);
        }
    }
}
