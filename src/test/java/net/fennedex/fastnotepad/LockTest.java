/*
 * Checks the app lock on the main screen: a password or fingerprint is asked for only when the app
 * was last used more than an hour ago. lastUsedMinutesAgo writes the lastTime preference,
 * startMain opens the list, and while the lock dialog is up the list shows no rows. The tests
 * cover a wrong then right password, unlocking with a fingerprint, and the one-hour boundary.
 */
package net.fennedex.fastnotepad;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.fennedex.fastnotepad.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    void lastUsedMinutesAgo(int minutes) {
        // The long multiplier keeps minutes times 60000 from overflowing int.
        prefs.edit().putLong("lastTime", System.currentTimeMillis() - minutes * 60000L).commit();
    }

    @Test
    public void passwordAskedAgainAfterWrongOneThenUnlocks() {
        writeNote("", "secret");
        prefs.edit().putString("preference_password", "pw").putBoolean("preference_password_isNew", true).commit();
        lastUsedMinutesAgo(120);
        MainActivity main = startMain();
        AlertDialog login = dialog();
        assertEquals(app.getString(R.string.password), shadowOf(login).getTitle());
        // Until unlocked, the list shows none of the notes.
        assertEquals(Collections.emptyList(), rows(main));
        type(login, "px");
        clickButton(login, BUTTON_POSITIVE);
        // A wrong password gives a message dialog; confirming it opens a new password dialog, not
        // the first one again.
        assertEquals(app.getString(R.string.wrongPass), shadowOf(dialog()).getMessage());
        clickButton(dialog(), BUTTON_POSITIVE);
        assertNotSame(login, dialog());
        assertEquals(app.getString(R.string.password), shadowOf(dialog()).getTitle());
        type(dialog(), "pw");
        clickButton(dialog(), BUTTON_POSITIVE);
        assertEquals(Arrays.asList("secret"), rows(main));
        // Neither typed password may be reported by logged.
        assertFalse(logged("px") || logged("pw"));
    }

    @Test
    public void fingerprintUnlocks() {
        writeNote("", "secret");
        // The shadow reports fingerprint hardware with one enrolled finger, so the lock offers a
        // fingerprint prompt instead of a password.
        ShadowFingerprintManager fingers = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingers.setIsHardwareDetected(true);
        fingers.setDefaultFingerprints(1);
        prefs.edit().putBoolean("preference_fingerprint", true).commit();
        lastUsedMinutesAgo(120);
        MainActivity main = startMain();
        assertEquals(app.getString(R.string.flogin), shadowOf(dialog()).getMessage());
        assertEquals(Collections.emptyList(), rows(main));
        // A successful scan must fill the list and close the prompt without any typing.
        fingers.authenticationSucceeds();
        assertEquals(Arrays.asList("secret"), rows(main));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void lockOnlyAfterMoreThanAnHour() {
        prefs.edit().putString("preference_password", "pw").commit();
        // 59 minutes is under the hour, so no lock dialog; 61 minutes is over it, so the password
        // dialog appears.
        lastUsedMinutesAgo(59);
        startMain();
        assertNull(dialog());
        lastUsedMinutesAgo(61);
        startMain();
        assertEquals(app.getString(R.string.password), shadowOf(dialog()).getTitle());
    }
}
