/*
 * Drives SettingsActivity as a user would, through the TestSupport helpers. Each test taps
 * preference rows by key and answers the dialogs that follow. It then reads the default
 * preferences, the app's own settings file, toasts, started intents and notifications. Dialog and
 * toast reads take the newest one, so every tap or button press idles the looper before the next
 * read.
 */
package net.fennedex.fastnotepad;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.fennedex.fastnotepad.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The settings screen's password and fingerprint values are read back from these default
     * preferences.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    SettingsActivity settings() {
        return start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
    }

    // taps the preference's row in the settings list
    static void click(SettingsActivity s, String key) {
        ListAdapter rows = s.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Every row with a matching key is clicked, not only the first; a key with no row
            // clicks nothing and fails no assertion here.
            if (key.equals(((Preference) rows.getItem(i)).getKey())) s.getListView().performItemClick(null, i, 0);
        }
        idle();
    }

    /**
     * Types into the first EditText of the newest dialog and presses its positive button; any
     * dialog this opens then becomes the newest.
     */
    void enter(String text) {
        type(dialog(), text);
        clickButton(dialog(), BUTTON_POSITIVE);
    }

    @Test
    public void passwordIsConfirmedThenRemoved() {
        SettingsActivity s = settings();
        click(s, "preference_password_dialog");
        // The first entry opens a confirm dialog. A mismatch shows an error and stores nothing,
        // and only a matching repeat saves the password.
        enter("abc");
        assertEquals(app.getString(R.string.pass_conf), shadowOf(dialog()).getTitle());
        enter("abd");
        assertEquals(app.getString(R.string.pass_unmatching), shadowOf(dialog()).getMessage());
        assertEquals("", prefs.getString("preference_password", ""));
        enter("abc");
        assertEquals("abc", prefs.getString("preference_password", ""));
        assertFalse(logged("abc"));
        assertEquals(app.getString(R.string.pass_changed), toast());
        click(s, "preference_password_dialog");
        enter("");
        // The "x" default shows that the key is stored as empty rather than removed.
        assertEquals("", prefs.getString("preference_password", "x"));
        assertEquals(app.getString(R.string.pass_removed), toast());
    }

    @Test
    public void fingerprintOnThenDisabled() {
        // Hardware and one enrolled finger are set up before the screen starts; without hardware
        // the row is absent, as the last test checks.
        ShadowFingerprintManager fingers = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingers.setIsHardwareDetected(true);
        fingers.setDefaultFingerprints(1);
        SettingsActivity s = settings();
        click(s, "pref_fingerprint");
        assertEquals(app.getString(R.string.finfo), shadowOf(dialog()).getMessage());
        fingers.authenticationSucceeds();
        idle();
        assertTrue(prefs.getBoolean("preference_fingerprint", false));
        assertFalse(dialog().isShowing());
        click(s, "pref_fingerprint");
        // Once enabled, the same row offers a Disable button that turns the flag back off.
        assertEquals(app.getString(R.string.disable), dialog().getButton(BUTTON_POSITIVE).getText());
        clickButton(dialog(), BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("preference_fingerprint", true));
    }

    @Test
    public void statusNotificationOnAndOff() throws Exception {
        SettingsActivity s = settings();
        click(s, "preference_notif_bar");
        // The notification switch is stored as an int in the app's own settings file, not in the
        // default preferences.
        SharedPreferences appSettings = app.getSharedPreferences("net.fennedex.fastnotepad.settings", 0);
        assertEquals(1, appSettings.getInt("notifsEnabled", 0));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric only records the start request, so the service is created by hand.
        Robolectric.buildService(MyService.class).create();
        ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));
        // Waits up to 60 times 50 ms, about three seconds, for notification 1 to appear.
        for (int i = 0; i < 60 && notes.getNotification(1) == null; i++) Thread.sleep(50);
        Notification status = notes.getNotification(1);
        assertTrue((status.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = shadowOf(status.contentIntent).getSavedIntent();
        assertEquals(EditActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));
        click(s, "preference_notif_bar");
        assertEquals(0, appSettings.getInt("notifsEnabled", 1));
        assertNull(notes.getNotification(1));
    }

    @Test
    public void rateExportAndBackItems() {
        SettingsActivity s = settings();
        // no fingerprint hardware: no fingerprint item
        assertNull(s.findPreference("pref_fingerprint"));
        click(s, "pref_rate");
        assertEquals(Intent.ACTION_VIEW, shadowOf(s).getNextStartedActivity().getAction());
        click(s, "pref_export");
        assertEquals(ExpActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        click(s, "pref_back");
        assertTrue(s.isFinishing());
    }
}
