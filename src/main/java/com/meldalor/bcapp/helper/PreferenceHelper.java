/*
 * Wraps one private SharedPreferences file that holds the logged-in user string and the reminder
 * data string. The file is held statically, so createInstance must run once with a Context before
 * any instance method is used.
 */
package com.meldalor.bcapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceHelper {

    private static SharedPreferences preferences;
    private static PreferenceHelper helper;

    public static void createInstance(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("my_pref", Context.MODE_PRIVATE);
        }
    }

    public static PreferenceHelper getInstance() {
        if (helper == null) {
            helper = new PreferenceHelper();
        }
        return helper;
    }

    public boolean IsUserLogin() {
        // A missing key and an empty string both count as logged out.
        return !TextUtils.isEmpty(preferences.getString("LOGGED_IN_USER", ""));
    }

    public String getUser() {
        // Returns null, not an empty string, when no user is stored.
        return preferences.getString("LOGGED_IN_USER", null);
    }

    public void setLoggedInUser(String user) {
        preferences.edit().putString("LOGGED_IN_USER", user).apply();
    }

    public void removeLoggedInUser() {
        preferences.edit().remove("LOGGED_IN_USER").apply();
    }

    public String getReminderData() {
        return preferences.getString("REMINDER_DATA", null);
    }

    public void setReminderData(String data) {
        preferences.edit().putString("REMINDER_DATA", data).apply();
    }

    public void removeReminderData() {
        preferences.edit().remove("REMINDER_DATA").apply();
    }

    public void clearAll() {
        // Removes every key in this file, not just the user and reminder entries; apply writes in
        // the background.
        preferences.edit().clear().apply();
    }

}
