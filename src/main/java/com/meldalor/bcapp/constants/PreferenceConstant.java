/*
 * Preference keys for the logged-in user, reminder data and the login flag, each equal to its
 * constant name.
 */
package com.meldalor.bcapp.constants;

public interface PreferenceConstant {

    String LOGGED_IN_USER = "LOGGED_IN_USER";
    String REMINDER_DATA = "REMINDER_DATA";
    String IS_USER_LOGIN = "IS_USER_LOGIN";
}
