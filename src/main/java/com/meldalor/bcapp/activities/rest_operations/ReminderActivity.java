/*
 * Edits one weekly reminder, made up of a time of day, seven day checkboxes and an on/off switch.
 * On create the time label is filled with the current clock time, then the stored reminder is
 * requested from the server, and OnReminderData overwrites the controls if one arrives. mHour and
 * mMinute hold the chosen time and change only through setTime, called from the picker or from the
 * loaded reminder. Save copies the controls into the reminder, stores it as JSON in preferences,
 * sets an alarm and sends it to the server. OnSave closes the screen only on success.
 */
package com.meldalor.bcapp.activities.rest_operations;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ks.myutils.utils.DateUtils;
import com.ks.myutils.utils.GSONUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.beans.models.MyReminder;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.fragments.common.TimePickerFragment;
import com.meldalor.bcapp.helper.PreferenceHelper;
import com.meldalor.bcapp.server.communicator.ReminderListener;
import com.meldalor.bcapp.server.helper.DataProvider;
import com.meldalor.bcapp.utils.AndroidUtils;

import java.util.Calendar;

public class ReminderActivity extends BaseActivity implements TimePickerFragment.TimePickerResult, ReminderListener {

    private TextView mTVTime;
    /**
     * Kept in step with the label by setTime, so the picker opens at the time shown.
     */
    private int mMinute = 0, mHour = 0;
    private Switch mSwitch;
    private CheckBox mCBMon, mCBTue, mCBWed, mCBThur, mCBFri, mCBSat, mCBSun;
    /**
     * Null until the server returns a reminder; Save reuses the loaded object when there is one.
     */
    private MyReminder reminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder);
        setBackButton(true);
        setTitle(R.string.title_reminder);
        // getSupportActionBar returns null when the activity has no action bar, hence the check
        // before removing its shadow.
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0f);
        // initViews runs first because OnReminderData writes into the views it finds.
        initViews();
        getData();
    }

    private void getData() {
        new DataProvider().getReminderData(this, AppConfig.loggedInUser._ID);
    }

    private void initViews() {
        mTVTime = findViewById(R.id.tv_time);
        mSwitch = findViewById(R.id.switch_is_on);
        mCBMon = findViewById(R.id.cb_mon);
        mCBTue = findViewById(R.id.cb_tues);
        mCBWed = findViewById(R.id.cb_wed);
        mCBThur = findViewById(R.id.cb_thur);
        mCBFri = findViewById(R.id.cb_fri);
        mCBSat = findViewById(R.id.cb_sat);
        mCBSun = findViewById(R.id.cb_sun);

        // A freshly inflated label is empty, so the time defaults to now; at 14:05 this sets mHour
        // to 14 and mMinute to 5.
        if (TextUtils.isEmpty(mTVTime.getText().toString())) {
            Calendar calendar = Calendar.getInstance();
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
            setTime(mHour, mMinute);
        }

        mTVTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the current mHour and mMinute and reports back through
                // onTimeSelected.
                TimePickerFragment.getInstance(ReminderActivity.this, mHour, mMinute).show(getSupportFragmentManager(), "");
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new reminder is created when none was loaded, either because the server
                // returned null or because it has not answered yet.
                if (reminder == null)
                    reminder = new MyReminder();
                // The preference copy and the alarm below are written before the server call, so
                // they remain even if OnSave reports a failure and the screen stays open.
                reminder._HourOfDay = mHour;
                reminder._Mintue = mMinute;
                reminder._IsMonday = mCBMon.isChecked();
                reminder._IsTuesday = mCBTue.isChecked();
                reminder._IsWednesday = mCBWed.isChecked();
                reminder._IsThursday = mCBThur.isChecked();
                reminder._IsFriday = mCBFri.isChecked();
                reminder._IsSaturday = mCBSat.isChecked();
                reminder._IsSunday = mCBSun.isChecked();
                reminder._IsOn = mSwitch.isChecked();

                //save in sharedPreferences
                PreferenceHelper.getInstance().setReminderData(GSONUtils.createStringFromObj(reminder));

                //set Alarm
                AndroidUtils.setAlarm(ReminderActivity.this, mHour, mMinute);

                //save in server
                new DataProvider().saveReminderData(ReminderActivity.this, reminder, AppConfig.loggedInUser._ID);


            }
        });
    }

    @Override
    public void onTimeSelected(TimePicker timePicker, int hourOfDay, int minute) {
        setTime(hourOfDay, minute);
    }

    /**
     * Single place that updates both time fields and the formatted label, keeping them consistent.
     */
    private void setTime(int hourOfDay, int minute) {
        mMinute = minute;
        mHour = hourOfDay;
        mTVTime.setText(DateUtils.getTimeInDisplayFormat(hourOfDay, minute));
    }

    @Override
    public void OnReminderData(MyReminder reminder) {
        // A null result is stored too and leaves the controls at their defaults, including the
        // current time.
        this.reminder = reminder;
        if (reminder != null) {
            mCBMon.setChecked(reminder._IsMonday);
            mCBTue.setChecked(reminder._IsTuesday);
            mCBWed.setChecked(reminder._IsWednesday);
            mCBThur.setChecked(reminder._IsThursday);
            mCBFri.setChecked(reminder._IsFriday);
            mCBSat.setChecked(reminder._IsSaturday);
            mCBSun.setChecked(reminder._IsSunday);
            mSwitch.setChecked(reminder._IsOn);
            setTime(reminder._HourOfDay, reminder._Mintue);
        }
    }

    @Override
    public void OnSave(boolean isSuccess, String message) {
        makeToast(message);
        // On failure the message is still shown and the screen stays open so the user can save
        // again.
        if (isSuccess)
            finish();
    }
}
