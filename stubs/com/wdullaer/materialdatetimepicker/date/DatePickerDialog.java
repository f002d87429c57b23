// Stands in for com.wdullaer.materialdatetimepicker.date.DatePickerDialog: a small stand-in
// built on the Android framework's DialogFragment and android.app.DatePickerDialog.
package com.wdullaer.materialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

public class DatePickerDialog extends DialogFragment {

    public enum Version { VERSION_1 }

    /** Hears the chosen date. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private boolean kFlag;
    private boolean darkTheme;
    private Version version = Version.VERSION_1;
    private Integer accentColor;
    private String okColor;
    private String cancelColor;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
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
        return new android.app.DatePickerDialog(getActivity(), theme,
                (picker, y, m, d) -> listener.onDateSet(this, y, m, d), year, month, day);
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
