/*
 * Small app-wide helpers. One checks Google Play services and shows the system fix-up dialog when
 * it can. One schedules the daily reminder broadcast to AlarmReceiver. The others make random
 * identifiers: record keys with a type prefix, a four-digit code and a ten-character password.
 */
package com.meldalor.bcapp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ks.myutils.utils.AndroidUtilsLib;
import com.meldalor.bcapp.receiver.AlarmReceiver;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class AndroidUtils extends AndroidUtilsLib {


    public static boolean isGooglePlayServicesAvailable(AppCompatActivity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // When the status is not SUCCESS, the method returns false whether or not a dialog is
        // shown. The dialog only appears when the user can resolve the problem, and 2404 is the
        // request code that the dialog is built with.
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Sets a daily repeating RTC_WAKEUP alarm at h:m:00, first today, or tomorrow when that time
     * has already passed.
     */
    public static void setAlarm(Context context, int h, int m) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        calendar.set(Calendar.SECOND, 0);
        // Example: called at 14:30 with h=9 and m=0, today's 09:00:00 has already passed, so the
        // first alarm is tomorrow at 09:00. A time equal to now also moves to tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.fieldreport.reminders");

        // Each call uses the same target, action and request code 0, so it gets back the same
        // PendingIntent. setRepeating then replaces the earlier alarm instead of adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    /**
     * Each key below is a type prefix followed by a 36-character random UUID string, for example
     * "PROJ-" plus the UUID.
     */
    public static String getProjectUniqueKey() {
        return "PROJ-" + UUID.randomUUID().toString();
    }

    public static String getWorkLogUniqueKey() {
        return "WorkLog-" + UUID.randomUUID().toString();
    }

    public static String getNoteUniqueKey() {
        return "Notes-" + UUID.randomUUID().toString();
    }

    public static String getTaskUniqueKey() {
        return "MyTask-" + UUID.randomUUID().toString();
    }

    public static String getAttachmentUniqueKey() {
        return "Image-" + UUID.randomUUID().toString();
    }

    public static String getSurveyUniqueKey() {
        return "Survey-" + UUID.randomUUID().toString();
    }

    public static String getUserUniqueKey() {
        return "User-" + UUID.randomUUID().toString();
    }

    public static String getOTP() {
        Random random = new SecureRandom();
        // nextInt(10000) gives a number from 0 to 9999, and %04d pads it with zeros, so 7 becomes
        // "0007" and the result always has four digits.
        return String.format(Locale.getDefault(), "%04d", random.nextInt(10000));
    }

    /** A new password for a reset or an invited user: ten hex digits of a random UUID (SecureRandom). */
    public static String getRandomPassword() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }
}
