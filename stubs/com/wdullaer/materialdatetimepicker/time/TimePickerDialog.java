// Stands in for com.wdullaer.materialdatetimepicker.time.TimePickerDialog: a small stand-in
// built on the Android framework's DialogFragment and android.app.TimePickerDialog.
package com.wdullaer.materialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

public class TimePickerDialog extends DialogFragment {

    public enum Version { VERSION_1 }

    /** Hears the chosen time. */
    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener listener;
    private int hour;
    private int minute;
    private boolean is24Hour;
    private boolean kFlag;
    private boolean darkTheme;
    private Version version = Version.VERSION_1;
    private Integer accentColor;
    private String okColor;
    private String cancelColor;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hour, int minute, boolean is24Hour) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hour;
        dialog.minute = minute;
        dialog.is24Hour = is24Hour;
        return dialog;
    }

    /** A flag the app sets; it is only kept. */
    public void k(boolean flag) {
        kFlag = flag;
    }

    /** Uses the dark theme. */
    public void l(boolean dark) {
        darkTheme = dark;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    /** The accent colour, given to the buttons' background. */
    public void f(int color) {
        accentColor = color;
    }

    /** The OK button's text colour, such as "#ffffff". */
    public void c(String color) {
        okColor = color;
    }

    /** The cancel button's text colour. */
    public void d(String color) {
        cancelColor = color;
    }

    /** Shows the dialog. */
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = darkTheme ? android.R.style.Theme_Material_Dialog_Alert
                : android.R.style.Theme_Material_Light_Dialog_Alert;
        return new android.app.TimePickerDialog(getActivity(), theme,
                (picker, h, min) -> listener.onTimeSet(this, h, min, 0), hour, minute, is24Hour);
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        colorButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE), okColor);
        colorButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), cancelColor);
    }

    /** The text colour goes with the accent background only, so the text stays readable. */
    private void colorButton(Button button, String textColor) {
        if (accentColor != null) {
            button.setBackgroundColor(accentColor);
            if (textColor != null) {
                button.setTextColor(Color.parseColor(textColor));
            }
        }
    }
}
