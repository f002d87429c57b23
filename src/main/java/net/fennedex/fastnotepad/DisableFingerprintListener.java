/*
 * Dialog button handler that turns the fingerprint lock off by storing false under
 * preference_fingerprint in the default preferences, then closes the dialog.
 */
package net.fennedex.fastnotepad;

import android.content.DialogInterface;

class DisableFingerprintListener implements DialogInterface.OnClickListener {
    final SettingsActivity settings;
    DisableFingerprintListener(SettingsActivity settings) {
        this.settings = settings;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.getDefaultPreferences().edit().putBoolean("preference_fingerprint", false).apply();
        dialog.dismiss();
    }
}
