// The part of the date and time picker stand-ins (date/DatePickerDialog, time/TimePickerDialog)
// that both share: a framework DialogFragment with the pickers' theme and button colours.
package com.wdullaer.materialdatetimepicker;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.widget.Button;

public abstract class PickerDialog extends DialogFragment {
    private boolean darkTheme;
    private Integer accentColor;
    private String okColor;
    private String cancelColor;

    /** A flag the app sets; the stand-in has no use for it. */
    public void k(boolean flag) {
    }

    /** Uses the dark theme. */
    public void l(boolean dark) {
        darkTheme = dark;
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

    protected int dialogTheme() {
        return darkTheme ? android.R.style.Theme_Material_Dialog_Alert
                : android.R.style.Theme_Material_Light_Dialog_Alert;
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
            // Here the accent fills the button background; in the library's pickers it colours the
            // header and selected values instead.
            button.setBackgroundColor(accentColor);
            if (textColor != null) {
                button.setTextColor(Color.parseColor(textColor));
            }
        }
    }
}
