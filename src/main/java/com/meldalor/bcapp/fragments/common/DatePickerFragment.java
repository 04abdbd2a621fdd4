package com.meldalor.bcapp.fragments.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

/**
 * Delivers the picked date to the callback given to getInstance; after the system recreates the
 * dialog that callback is the target fragment, or else the host activity.
 */
public class DatePickerFragment extends DialogFragment implements  DatePickerDialog.OnDateSetListener{
    private DatePickerResult result;
    public static DatePickerFragment getInstance(DatePickerResult result) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.result = result;
        if (result instanceof Fragment) datePickerFragment.setTargetFragment((Fragment) result, 0);
        return datePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based (0 to 11), the same range DatePickerDialog uses, and
        // onDateSelected receives the month in that form.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Hand the chosen date to the caller
        if (result == null)
            result = (DatePickerResult) (getTargetFragment() != null ? getTargetFragment() : getActivity());
        result.onDateSelected(year,month,day);

    }

    public interface DatePickerResult{
        void onDateSelected(int year, int month, int day);
    }
}
