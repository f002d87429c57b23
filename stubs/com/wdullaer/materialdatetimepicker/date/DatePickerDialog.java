// Stands in for com.wdullaer.materialdatetimepicker.date.DatePickerDialog: a small stand-in
// built on the Android framework's DialogFragment and android.app.DatePickerDialog.
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;

import com.wdullaer.materialdatetimepicker.PickerDialog;

public class DatePickerDialog extends PickerDialog {

    /**
     * One version, ignored by setVersion; the library also offers VERSION_2.
     */
    public enum Version { VERSION_1 }

    /** Hears the chosen date. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    /** There is one version; the stand-in draws the framework's picker for it. */
    public void setVersion(Version version) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No null check on the listener, which the library makes.
        return new android.app.DatePickerDialog(getActivity(), dialogTheme(),
                (picker, y, m, d) -> listener.onDateSet(this, y, m, d), year, month, day);
    }
}
