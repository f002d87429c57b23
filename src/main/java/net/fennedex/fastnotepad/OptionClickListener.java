/*
 * A dialog button listener that keeps the password and fingerprint flag it was created with and,
 * on any click, passes them unchanged to MainActivity.showPasswordDialog.
 */
package net.fennedex.fastnotepad;

import android.content.DialogInterface;

/**
 * OK of the wrong-password message: asks for the password again.
 */
class OptionClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;
    final String password;
    final boolean fingerprint;
    OptionClickListener(MainActivity mainActivity, String password, boolean fingerprint) {
        this.mainActivity = mainActivity;
        this.password = password;
        this.fingerprint = fingerprint;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        mainActivity.showPasswordDialog(password, fingerprint);
    }
}
