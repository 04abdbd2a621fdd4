/*
 * Stores one reminder: a flag for each weekday, an on/off flag, an ID, and the hour and minute of
 * the day, all false, empty or zero by default.
 */
package com.meldalor.bcapp.beans.models;

public class MyReminder {

    public boolean _IsMonday = false;
    public boolean _IsTuesday = false;
    public boolean _IsWednesday = false;
    public boolean _IsThursday = false;
    public boolean _IsFriday = false;
    public boolean _IsSaturday = false;
    public boolean _IsSunday = false;
    public boolean _IsOn = false;
    public String _ID = "";

    public int _HourOfDay = 0;
    public int _Mintue = 0;

}
