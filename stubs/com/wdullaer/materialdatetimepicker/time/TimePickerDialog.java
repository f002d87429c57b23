// Stands in for com.wdullaer.materialdatetimepicker.time.TimePickerDialog: a small stand-in
// built on the Android framework's DialogFragment and android.app.TimePickerDialog.
package com.wdullaer.materialdatetimepicker.time;

import android.app.Dialog;
import android.os.Bundle;

import com.wdullaer.materialdatetimepicker.PickerDialog;

public class TimePickerDialog extends PickerDialog {

    /**
     * One version, ignored by setVersion; the library also offers VERSION_2.
     */
    public enum Version { VERSION_1 }

    /** Hears the chosen time. */
    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener listener;
    private int hour;
    private int minute;
    private boolean is24Hour;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hour, int minute, boolean is24Hour) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hour;
        dialog.minute = minute;
        dialog.is24Hour = is24Hour;
        return dialog;
    }

    /** There is one version; the stand-in draws the framework's picker for it. */
    public void setVersion(Version version) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Seconds are always 0 here; the library can also pick seconds.
        return new android.app.TimePickerDialog(getActivity(), dialogTheme(),
                (picker, h, min) -> listener.onTimeSet(this, h, min, 0), hour, minute, is24Hour);
    }
}
