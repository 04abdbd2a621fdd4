package com.meldalor.bcapp.fragments.common;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

/**
 * Time picker whose start time and callback are fixed by getInstance.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private TimePickerResult result;
    private int mHr,mMin;
    public static TimePickerFragment getInstance(TimePickerResult result, int mHr, int mMin) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        // These fields are not saved in arguments: after recreation onTimeSet takes the host
        // activity as the callback, and the dialog brings back its time from its own saved state.
        timePickerFragment.result = result;
        timePickerFragment.mHr=mHr;
        timePickerFragment.mMin=mMin;
        return timePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(),
                this, mHr, mMin, false);
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Recreated by the system, the dialog has no callback field: the host activity is the caller.
        if (result == null) result = (TimePickerResult) getActivity();
        result.onTimeSelected(view,hourOfDay,minute);
    }

    public interface TimePickerResult{
        void onTimeSelected(TimePicker view, int hourOfDay, int minute);
    }
}
