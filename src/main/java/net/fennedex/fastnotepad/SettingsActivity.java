/*
 * Settings screen built from the preferences XML, with custom handling for the fingerprint lock,
 * the password, the notification bar switch, export and a few link items. Lock state lives in the
 * default shared preferences, while counters, the theme and the notification flag live in the
 * private settings file returned by getAppPreferences. Fingerprint setup finishes asynchronously:
 * onCreate registers FingerprintReceiver, which on an OK broadcast stores the flag and closes the
 * dialog held in the dialog field, and onDestroy unregisters it. A new password goes through
 * showPasswordDialog twice, the second time via confirmPassword, before it is saved. onResume
 * sends the user back through MainActivity when protection is on and lastTime is over an hour old.
 */
package net.fennedex.fastnotepad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

// activity for settings screen itself;
// the fingerprint enrollment result arrives by broadcast, so FingerprintReceiver is a part of SettingsActivity class
public class SettingsActivity extends PreferenceActivity {
    /**
     * Created and registered at the end of onCreate and unregistered in onDestroy, so those two
     * calls must stay paired.
     */
    private FingerprintReceiver fingerprintReceiver;


    AlertDialog proDialog;

    /**
     * Set to this at the start of onCreate; the listeners, dialogs and log calls below use it, so
     * it is null before then.
     */
    Context context;

    public SharedPreferences getAppPreferences() {
        // Private settings file; ExpActivity and SyncActivity read the theme from the same file
        // name.
        return getSharedPreferences("net.fennedex.fastnotepad.settings", MODE_PRIVATE);
    }

    public SharedPreferences getDefaultPreferences() {
        // Default preferences hold the lock state: preference_fingerprint, preference_password and
        // preference_password_isNew.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }

    public String getResourceString(int id) {
        return getResources().getString(id);
    }

    public void showToast(int text) {
        Context con = getApplicationContext();
        // Uses the application context, falling back to the activity itself when that is null.
        if (con == null) {
            con = this;
        }
        if (con != null)
            Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fingerprint dialog last built by the fingerprint preference, kept so FingerprintReceiver and
     * onResume can close it through dismissDialog.
     */
    AlertDialog dialog;

    public void dismissDialog() {
        // Any failure while dismissing is logged with code 71 instead of propagating.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable t) {
            NotepadActivity.logException(t, 71, context);
        }
    }

    /**
     * Reads, increments and stores an int counter in the private settings and returns the new
     * value; a missing key starts at 0, so the first call returns 1.
     */
    public int incrementCounter(String tag) {
        SharedPreferences prefs = getAppPreferences();
        int value = prefs.getInt(tag, 0);
        value++;
        prefs.edit().putInt(tag, value).apply();
        return value;
    }

    // confirm password input by forcing user to enter the same one text as entered before
    public void confirmPassword(final String first, final boolean mismatch) {
        // The dialog is shown again until the second entry equals first; a mismatch recurses with
        // the mismatch message, while Cancel ends the chain and stores nothing. On a match the
        // password is saved with preference_password_isNew set to true.
        showPasswordDialog(new PasswordCallback() {
            @Override
            public void onPasswordEntered(String val) {
                if (!val.equals(first)) {
                    confirmPassword(first, true);
                } else {
                    SharedPreferences.Editor editor = getDefaultPreferences().edit();
                    NotepadActivity.logText(val);
                    editor.putString("preference_password", val).putBoolean("preference_password_isNew", true)
                            .apply();
                    showToast(R.string.pass_changed);
                }
            }
        }, R.string.pass_conf, mismatch ? R.string.pass_unmatching : 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Intent intent = getIntent();
        // Counts openings from the notification under SettingsFromNotif in the private settings.
        if (intent.getBooleanExtra("fromNotification", false))
            incrementCounter("SettingsFromNotif");
        try {
            SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.settings", MODE_PRIVATE);
            // The saved theme is applied before the preference views are built; 0, returned for a
            // missing key, falls back to AppTheme_t6.
            int theme = prefs.getInt("theme", 0);
            if (theme == 0)
                theme = R.style.AppTheme_t6;
            setTheme(theme);
        } catch (Throwable t) {
        }
        addPreferencesFromResource(R.xml.preferences);

        try {
            final PreferenceCategory category = (PreferenceCategory) findPreference("category_access");
            Preference fingerprintPref = findPreference("pref_fingerprint");
            // Without fingerprint support the item is removed from the access category instead of
            // receiving a click listener.
            if (FingerprintAuthenticator.isFingerprintAvailable(this))
                fingerprintPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The stored flag picks the dialog mode. When it is off, an info message
                        // is shown and authentication starts, with the OK result arriving later
                        // through FingerprintReceiver. When it is on, a Disable button is added.
                        // Cancel is added in both modes.
                        final boolean hasFingerPref = getDefaultPreferences().getBoolean("preference_fingerprint", false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        dialog = builder.a();
                        dialog.setTitle(R.string.fingerprint);
                        dialog.setCancelable(true);
                        dialog.b(R.drawable.baseline_fingerprint_black_36dp);
                        if (!hasFingerPref) {
                            dialog.setMessage(getResourceString(R.string.finfo));
                            FingerprintAuthenticator auth = new FingerprintAuthenticator();
                            auth.startAuthentication(context);
                        }
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResourceString(R.string.cancel), new DismissClickListener(SettingsActivity.this));
                        if (hasFingerPref) {
                            dialog.setMessage(getResourceString(R.string.finfoed));
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResourceString(R.string.disable), new DisableFingerprintListener(SettingsActivity.this));
                        }
                        dialog.show();
                        // Returning false leaves the click unmarked as handled.
                        return false;
                    }
                });
            else
                category.removePreference(fingerprintPref);
            try {
                // the plain password preference is replaced by a custom dialog
                category.removePreference(findPreference("preference_password"));
                // Empty input clears the password; non-empty input goes to confirmPassword for a
                // second entry before anything is saved.
                findPreference("preference_password_dialog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showPasswordDialog(new PasswordCallback() {
                            @Override
                            public void onPasswordEntered(String val) {
                                if (val.isEmpty()) {
                                    SharedPreferences prefs = getDefaultPreferences();
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Nothing is written or shown when no password was set, so
                                    // clearing an empty password is silent.
                                    if (!prefs.getString("preference_password", "").isEmpty()) {
                                        editor.putString("preference_password", "").putBoolean("preference_password_isNew", true)
                                                .apply();
                                        showToast(R.string.pass_removed);
                                    }
                                } else {
                                    confirmPassword(val, false);
                                }
                            }
                        }, R.string.pass, R.string.passwordMessage);
                        return true;
                    }
                });
            } catch (Exception e) {
                // A failure here is logged with code 61 and keeps the fingerprint setup already
                // done.
                NotepadActivity.logException(e, 61, this);
            }

        } catch (Exception e) {
            // Any other failure in the access category is logged with code 32.
            NotepadActivity.logException(e, 32, this);
        }
        try {
            SwitchPreference notif = (SwitchPreference) findPreference("preference_notif_bar");
            // The switch reflects the int flag notifsEnabled in the private settings: 1 is on, any
            // other value is off.
            notif.setChecked(getAppPreferences().getInt("notifsEnabled", 0) == 1);
            findPreference("preference_notif_bar").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean setting = (boolean) newValue;
                    int value = setting ? 1 : 0;
                    // commit writes synchronously, so the flags are stored before
                    // refreshNotifications runs; notifMeddledWith and buttonsClicked become 1 on
                    // every toggle.
                    getAppPreferences().edit().putInt("notifsEnabled", value).putInt("notifMeddledWith", 1).putInt("buttonsClicked", 1).commit();
                    NotepadActivity.refreshNotifications(context, false);
                    // Returning true lets the switch take the new state.
                    return true;
                }
            });
        } catch (Exception e) {
            NotepadActivity.logException(e, 33, this);
        }

        findPreference("pref_rate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The target is built from Base64-decoded bytes and opened with ACTION_VIEW in a
                // new task.
                byte[] decodedBytes = Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", 0);
                Uri uri = Uri.parse(new String(decodedBytes));
                Intent i = new Intent(Intent.ACTION_VIEW).setData(uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return true;
            }
        });
        findPreference("pref_export").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Backup and restore run in ExpActivity.
                startActivity(new Intent(getApplicationContext(), ExpActivity.class));
                return true;
            }
        });
        findPreference("pref_back").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                onBackPressed();
                return false;
            }
        });
        // The pro item from the XML is always removed.
        getPreferenceScreen().removePreference(findPreference("pref_pro"));


        fingerprintReceiver = new FingerprintReceiver();
        IntentFilter fingerprintFilter = new IntentFilter("net.fennedex.fastnotepad.Fingerprint");
        // Android 13 and later accept an export flag here; RECEIVER_NOT_EXPORTED limits this
        // receiver to broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(fingerprintReceiver, fingerprintFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fingerprintReceiver, fingerprintFilter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(fingerprintReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and shows a masked text dialog. OK passes the typed text, untrimmed and possibly
     * empty, to callback, and Cancel closes without calling it. A messageId of 0 adds no message.
     */
    public void showPasswordDialog(final PasswordCallback callback, int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.c(titleId);
        if (messageId != 0)
            builder.b(messageId);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Margins of 32 are in pixels, left and right only.
        lp.setMargins(32, 0, 32, 0);
        input.setLayoutParams(lp);
        container.addView(input, lp);
        builder.b(container);


        builder.b(R.string.mdtp_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                callback.onPasswordEntered(input.getText().toString());
            }
        });
        builder.a(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.c();

        // open the keyboard for the password field after a short delay
        Handler handler = new Handler();
        // Focuses the field and opens the keyboard 210 ms after showing; failures are logged with
        // code 63.
        handler.postDelayed(() -> {
            try {
                showSoftKeyboard(input);
            } catch (Throwable t) {
                NotepadActivity.logException(t, 63, context);
            }
        }, 210);
    }

    // receives the result of fingerprint enrollment
    private class FingerprintReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            // Only a status extra equal to OK turns the lock on; a missing or other status leaves
            // the flag and the dialog as they are.
            if (status != null && status.equals("OK")) {
                Toast.makeText(context, R.string.finfoed, Toast.LENGTH_SHORT).show();
                getDefaultPreferences().edit().putBoolean("preference_fingerprint", true).apply();
                dismissDialog();
            }

        }
    }

    /**
     * Receives the text typed into showPasswordDialog when OK is pressed.
     */
    public interface PasswordCallback {
        void onPasswordEntered(String val);
    }


    public void proClose(View view) {
        proDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean hasFingerPref = getDefaultPreferences().getBoolean("preference_fingerprint", false);
        final String existing = getDefaultPreferences().getString("preference_password", "");
        long timeInterval = currentTime() - getDefaultPreferences().getLong("lastTime", 0);
        // Protected settings (fingerprint or password) are handed back to MainActivity with
        // intentOpenSettings once lastTime is over an hour old. A lastTime never
        // written reads as 0 and always counts as expired.
        if ((hasFingerPref || !existing.isEmpty()) && timeInterval > DateUtils.HOUR_IN_MILLIS) {
            // protected settings require unlocking again through the main activity after an hour
            Intent in = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("intentOpenSettings", true);
            in.putExtras(bundle);
            startActivity(in);
            // finish drops this screen from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }
        // Any leftover fingerprint dialog is closed on every resume, whether or not the redirect
        // happened.
        dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showSoftKeyboard(View v) {
        try {
            // Focus comes first because showSoftInput targets the focused view; any exception is
            // ignored.
            v.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored) {

        }
    }
}
