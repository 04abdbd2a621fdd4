/*
 * Handles an alarm broadcast by loading the saved reminder settings and posting a notification
 * when reminders are on and today's weekday is enabled. The settings come from the JSON string
 * kept by PreferenceHelper, so that helper must already be created in this process.
 */
package com.meldalor.bcapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ks.myutils.utils.GSONUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.MyReminder;
import com.meldalor.bcapp.helper.PreferenceHelper;
import com.meldalor.bcapp.utils.NotificationUtils;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            MyReminder reminder = GSONUtils.getObjectFromString(PreferenceHelper.getInstance().getReminderData(), MyReminder.class);
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK returns Calendar's own weekday constants, so each branch tests the
            // matching flag; on a Wednesday only _IsWednesday decides.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            boolean isToday = false;
            if (day == Calendar.MONDAY) {
                isToday = reminder._IsMonday;
            } else if (day == Calendar.TUESDAY) {
                isToday = reminder._IsTuesday;
            } else if (day == Calendar.WEDNESDAY) {
                isToday = reminder._IsWednesday;
            } else if (day == Calendar.THURSDAY) {
                isToday = reminder._IsThursday;
            } else if (day == Calendar.FRIDAY) {
                isToday = reminder._IsFriday;
            } else if (day == Calendar.SATURDAY) {
                isToday = reminder._IsSaturday;
            } else if (day == Calendar.SUNDAY) {
                isToday = reminder._IsSunday;
            }
            if (reminder._IsOn && isToday) {
                NotificationUtils.PostNotification(context, context.getString(R.string.noti_title), context.getString(R.string.noti_drr), null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
