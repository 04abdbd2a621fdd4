package com.meldalor.bcapp.fragments.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Delivers the picked date to a callback held in a field, which is set only through getInstance.
 */
public class DatePickerFragment extends DialogFragment implements  DatePickerDialog.OnDateSetListener{
    private DatePickerResult result;
    public static DatePickerFragment getInstance(DatePickerResult result) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        // The callback is not kept in arguments, so a fragment recreated by the system has a null
        // result and onDateSet would then throw.
        datePickerFragment.result = result;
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
        result.onDateSelected(year,month,day);

    }

    public interface DatePickerResult{
        void onDateSelected(int year, int month, int day);
    }
}
