/*
 * A dialog button listener whose click only dismisses the dialog it belongs to, whichever button
 * was pressed.
 */
package net.fennedex.fastnotepad;

import android.content.DialogInterface;

/**
 * Cancel button of the fingerprint dialog. It closes the dialog and changes no setting.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity settings;
    DismissClickListener(SettingsActivity settings) {
        this.settings = settings;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
