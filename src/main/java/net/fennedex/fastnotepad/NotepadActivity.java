/*
 * Keeps notes in private SharedPreferences stores: a settings store of ints and strings, an index
 * string with one entry per note, a folders string, and a vault holding each note's text under "_"
 * plus its id. Index edits read the whole string, split it, change fields and write it all back.
 * Reminder times live in each entry's JSON field, and resetReminder turns them into alarms keyed
 * by the id's hash; removal, restore and boot all go through it. Notification, backup and logging
 * helpers are static where receivers without an activity need them.
 */
package net.fennedex.fastnotepad;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

// base of the app's activities: the note stores (settings, index, folders, vault), backup,
// reminders and notifications, and the small helpers the screens share
public class NotepadActivity extends AppCompatActivity {
    /**
     * Tag of every log line the logging helpers write.
     */
    static final String TAG = "FastNotepad";
    /**
     * Used both as the notification id and as the PendingIntent request code of the status
     * notification; reminder notifications use the note id's hash instead.
     */
    static final int STATUS_NOTIFICATION_ID = 1;
    static final String TOKEN_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    Context appContext;
    boolean testMode = false;
    /**
     * Copies of the facade settings taken in onCreate; setFacadeIndex writes both the field and
     * the store, so the two stay equal.
     */
    boolean facadeMode;
    int facadeIndex;
    int facadeMaxIndex;
    /**
     * Written by the background thread of sendStats2, so it holds the result of the last finished
     * request, not of a pending one.
     */
    boolean serverRequestOk;

    /**
     * Filled by saveListState: the first visible row and its top offset in pixels.
     */
    int listPosition;
    int listTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        // A missing key reads as 0, so facade mode is on only when the setting is stored as
        // exactly 1.
        facadeMode = getSettingInt("facadeMode") == 1;
        facadeIndex = getSettingInt("facadeIndex");
        facadeMaxIndex = getSettingInt("facadeMaxIndex");
    }

    // stores

    static SharedPreferences settings(Context context) {
        // Settings and counters share this store, and sendStats2 sends every int in it.
        return context.getSharedPreferences("net.fennedex.fastnotepad.settings", Context.MODE_PRIVATE);
    }

    static SharedPreferences indexStore(Context context) {
        return context.getSharedPreferences("net.fennedex.fastnotepad.index", Context.MODE_PRIVATE);
    }

    public SharedPreferences getAppSettings() {
        return settings(this);
    }

    public SharedPreferences getDefaultPrefs() {
        // The default preferences are a separate file, so lastTime is out of reach of
        // getSettingInt.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public int getSettingInt(String key) {
        // A missing key gives 0.
        return getAppSettings().getInt(key, 0);
    }

    public int getStatInt(String key) {
        // Reads the settings store, so a stat and a setting with the same key are one value.
        return getSettingInt(key);
    }

    public String getStringSetting(String key) {
        // A missing key gives "".
        return getAppSettings().getString(key, "");
    }

    /**
     * Adds 1 to the stored int and returns the new value, so the first call returns 1.
     */
    public int incrementStat(String key) {
        int value = getSettingInt(key) + 1;
        // apply updates the in-memory copy at once, so a read right after this already sees the
        // new value.
        getAppSettings().edit().putInt(key, value).apply();
        return value;
    }

    /**
     * With keep true an existing value wins; otherwise value is written. Returns what is stored.
     */
    public int getOrSetInt(String key, int value, boolean keep) {
        SharedPreferences prefs = getAppSettings();
        // Example: getOrPutInt("x", 5) on a fresh store writes and returns 5; a later
        // getOrPutInt("x", 9) returns 5, while getOrSetDefaultInt("x", 9) writes 9.
        if (keep && prefs.contains(key)) {
            return prefs.getInt(key, value);
        }
        prefs.edit().putInt(key, value).apply();
        return value;
    }

    public int getOrPutInt(String key, int value) {
        return getOrSetInt(key, value, true);
    }

    public int getOrSetDefaultInt(String key, int value) {
        return getOrSetInt(key, value, false);
    }

    public void setFacadeIndex(int index) {
        facadeIndex = index;
        getAppSettings().edit().putInt("facadeIndex", index).apply();
    }

    /**
     * Folder names are stored joined by newlines; none stored gives an empty array.
     */
    public String[] getFolders() {
        String folders = getSharedPreferences("net.fennedex.fastnotepad.folders", MODE_PRIVATE).getString("folders", "");
        // split drops trailing empty strings, so "a\nb\n" gives two names.
        return folders.isEmpty() ? new String[0] : folders.split("\n");
    }

    public String getFolderTitle(String folder) {
        // The empty folder name is the main list and a single space is the trash.
        if (folder.equals("")) return getResourceString(R.string.mynotes);
        if (folder.equals(" ")) return getResourceString(R.string.trash);
        return folder;
    }

    public String getVaultText(String id) {
        // A note with no stored text gives "".
        return getSharedPreferences("net.fennedex.fastnotepad.vault", MODE_PRIVATE).getString("_" + id, "");
    }

    // the index: entries joined by "^!", fields by ";" (0 id, 1 folder, 2 color, 3 time in seconds,
    // 4 done mark, 5 picked color, 6 length, 7 star, 8 extras as JSON, 9 preview)

    /**
     * The well-formed entries of the index, each split into its fields.
     */
    static List<String[]> indexEntries(Context context) {
        List<String[]> entries = new ArrayList<>();
        // The -1 limit keeps empty pieces; an empty index gives one empty entry, which the length
        // check below drops.
        for (String entry : indexStore(context).getString("index", "").split("\\^\\!", -1)) {
            // The limit of 10 leaves any further ";" inside field 9, so a preview may contain
            // semicolons.
            String[] fields = entry.split("\\;", 10);
            if (fields.length >= 10) {
                entries.add(fields);
            }
        }
        return entries;
    }

    public static String[] findIndexEntry(String id, Context context) {
        for (String[] fields : indexEntries(context)) {
            // The first matching entry wins.
            if (fields[0].equals(id)) {
                return fields;
            }
        }
        // null when the note is not indexed; callers check for it.
        return null;
    }

    public String[] getIndexEntry(String id) {
        return findIndexEntry(id, this);
    }

    /**
     * Field 8 as a map. Gson reads every number as a Double.
     */
    public static HashMap<String, Object> parseReminderMap(String[] entry) {
        HashMap<String, Object> map = null;
        // A null entry or an empty field 8 gives an empty map.
        if (entry != null && !entry[8].isEmpty()) {
            map = new Gson().fromJson(entry[8], new TypeToken<HashMap<String, Object>>() { }.getType());
        }
        // A null result becomes an empty map, so callers can call get without a check.
        return map == null ? new HashMap<>() : map;
    }

    public HashMap<String, Object> getReminderMap(String id) {
        return parseReminderMap(getIndexEntry(id));
    }

    public String serializeMap(HashMap<String, Object> map) {
        // An Integer 5 written here reads back as the Double 5.0 on the next parse.
        return new Gson().toJson(map);
    }

    public String colorToHex(int color) {
        // %X prints a negative int as its 32-bit pattern: Color.WHITE (-1) gives "#FFFFFFFF" and
        // 0x00ffffff gives "#00FFFFFF", both readable by Color.parseColor.
        return String.format("#%08X", color);
    }

    public String getNotePreview(String text) {
        // Cuts the note text to its first 200 chars.
        return truncate(text, 200);
    }

    public Drawable getDrawableByName(String name) {
        // An unknown name gives identifier 0, and getDrawable then throws
        // Resources.NotFoundException.
        return getDrawable(getResources().getIdentifier(name, "drawable", getPackageName()));
    }

    /**
     * Sets one field of the note's entry. Does nothing when the note is not in the index.
     */
    void setIndexField(String id, int field, String value) {
        SharedPreferences prefs = indexStore(this);
        String[] entries = prefs.getString("index", "").split("\\^\\!", -1);
        for (int i = 0; i < entries.length; i++) {
            String[] fields = entries[i].split("\\;", 10);
            // Every entry with the id is changed, and field must be 0..9.
            if (fields.length >= 10 && fields[0].equals(id)) {
                // For fields 0 to 8 the value must not contain ";" or "^!", or the entry's fields
                // shift on the next read.
                fields[field] = value;
                entries[i] = TextUtils.join(";", fields);
            }
        }
        // Malformed entries are written back unchanged, and the index is written even when nothing
        // matched.
        prefs.edit().putString("index", TextUtils.join("^!", entries)).apply();
    }

    /**
     * Removes the notes of the given id, or with id null every note in the trash, with their texts and alarms.
     */
    void removeNotes(String id) {
        SharedPreferences prefs = indexStore(this);
        // A single editor collects all text removals and commits them once.
        SharedPreferences.Editor vault = getSharedPreferences("net.fennedex.fastnotepad.vault", MODE_PRIVATE).edit();
        ArrayList<String> kept = new ArrayList<>();
        ArrayList<String> removed = new ArrayList<>();
        for (String entry : prefs.getString("index", "").split("\\^\\!", -1)) {
            String[] fields = entry.split("\\;", 10);
            // A null id selects entries whose folder is the trash, a single space.
            if (fields.length >= 10 && (id == null ? fields[1].equals(" ") : fields[0].equals(id))) {
                vault.remove("_" + fields[0]);
                removed.add(fields[0]);
            } else {
                // Keeps the raw string, malformed entries included.
                kept.add(entry);
            }
        }
        vault.apply();
        prefs.edit().putString("index", TextUtils.join("^!", kept)).apply();
        for (String gone : removed) {
            // Runs after the index is written, so findIndexEntry no longer finds the note, its
            // reminder reads as 0, and the alarm is cancelled.
            resetReminder(gone);
        }
    }

    public void setNoteFolder(String id, String folder) {
        setIndexField(id, 1, folder);
    }

    /**
     * star true toggles the star ("1" or ""), else the done mark (a drawable's name or "").
     */
    public void toggleNoteFlag(String id, boolean star) {
        String[] entry = getIndexEntry(id);
        if (entry == null) return;
        if (star) {
            // Example: an empty field 7 becomes "1", and "1" becomes empty again.
            setIndexField(id, 7, entry[7].isEmpty() ? "1" : "");
        } else {
            setIndexField(id, 4, entry[4].isEmpty() ? "menu_done" : "");
        }
    }

    public void resetNoteColor(String id) {
        // Field 2 becomes fully transparent white and field 5 opaque white.
        setIndexField(id, 2, colorToHex(0x00ffffff));
        setIndexField(id, 5, colorToHex(Color.WHITE));
    }

    /**
     * Moves the note to the trash; a note already in the trash is removed for good.
     */
    public void deleteNote(String id) {
        String[] entry = getIndexEntry(id);
        if (entry == null) return;
        if (entry[1].equals(" ")) {
            removeNotes(id);
        } else {
            // Only field 1 changes, so the text, extras and alarm stay until the trash is emptied.
            setNoteFolder(id, " ");
        }
    }

    public boolean hasDeletedNotes() {
        for (String[] fields : indexEntries(this)) {
            if (fields[1].equals(" ")) {
                return true;
            }
        }
        return false;
    }

    public void emptyTrash() {
        removeNotes(null);
    }

    // backup: index, folders and note texts as one JSON object

    public String buildBackup() {
        JsonObject backup = new JsonObject();
        // The index is copied as one raw string, separators included.
        backup.addProperty("index", indexStore(this).getString("index", ""));
        backup.addProperty("folders", getSharedPreferences("net.fennedex.fastnotepad.folders", MODE_PRIVATE).getString("folders", ""));
        JsonObject vault = new JsonObject();
        for (Map.Entry<String, ?> text : getSharedPreferences("net.fennedex.fastnotepad.vault", MODE_PRIVATE).getAll().entrySet()) {
            // Only keys starting with "_" are note texts, as getVaultText reads them.
            if (text.getKey().startsWith("_")) {
                // String.valueOf turns any value that is not a string into its text.
                vault.addProperty(text.getKey(), String.valueOf(text.getValue()));
            }
        }
        backup.add("vault", vault);
        // Shape: {"index":"...","folders":"...","vault":{"_id":"text"}}.
        return backup.toString();
    }

    /**
     * Sets the restored notes' alarms again.
     * Throws when the string is not a backup, leaving the stores unchanged.
     */
    public void restoreBackupString(String backupText) {
        // Index and folders are read before any store is written.
        JsonObject backup = JsonParser.parseString(backupText).getAsJsonObject();
        String index = backup.get("index").getAsString();
        String folders = backup.get("folders").getAsString();
        SharedPreferences.Editor vault = getSharedPreferences("net.fennedex.fastnotepad.vault", MODE_PRIVATE).edit();
        for (Map.Entry<String, JsonElement> text : backup.getAsJsonObject("vault").entrySet()) {
            // Keys are written as they stand, and texts already in the vault but absent from the
            // backup are kept because nothing is cleared.
            vault.putString(text.getKey(), text.getValue().getAsString());
        }
        vault.apply();
        getSharedPreferences("net.fennedex.fastnotepad.folders", MODE_PRIVATE).edit().putString("folders", folders).apply();
        // The index goes last, so rescheduleAllReminders reads the restored entries.
        indexStore(this).edit().putString("index", index).apply();
        rescheduleAllReminders(this);
    }

    public boolean exportBackup(Uri uri) {
        // Mode "wt" truncates the file, so a shorter backup leaves no old bytes behind.
        try (OutputStream out = getContentResolver().openOutputStream(uri, "wt")) {
            // Written as UTF-8, which importBackup reads back.
            out.write(buildBackup().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Throwable t) {
            // The code number tells which call site failed: 90 export, 91 import, 92 store page,
            // 93 stats, 104 notifications.
            logAndReport(t, 90);
            return false;
        }
    }

    public boolean importBackup(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The whole file is read into memory, and any failure, parsing included, makes the
            // method return false.
            restoreBackupString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return true;
        } catch (Throwable t) {
            logAndReport(t, 91);
            return false;
        }
    }

    // reminders and notifications

    public static void scheduleAlarm(Context context, long time, PendingIntent intent, boolean exact) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        if (!exact) {
            // A non-exact alarm may be put off by the system.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, intent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, intent);
        }
    }

    /**
     * Sets the alarm of a note from its stored reminder, or cancels it when the reminder is 0 or past.
     */
    static void resetReminder(Context context, String id) {
        Intent intent = new Intent(context, ReminderReceiver.class).putExtra("id", id);
        // Extras take no part in PendingIntent matching, so the id's hash as request code keeps
        // notes apart and rebuilds the same PendingIntent whether setting or cancelling.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Object reminder = parseReminderMap(findIndexEntry(id, context)).get("reminder");
        // Gson gives the time in milliseconds as a Double; a missing key or a value that is not a
        // number gives 0.
        long time = reminder instanceof Number ? ((Number) reminder).longValue() : 0;
        // Example: a reminder of 0, or one earlier than now, cancels the alarm; cancelling when
        // none is set has no effect.
        if (time > nowMillis()) {
            scheduleAlarm(context, time, pendingIntent, true);
        } else {
            context.getSystemService(AlarmManager.class).cancel(pendingIntent);
        }
    }

    public void resetReminder(String id) {
        resetReminder(this, id);
    }

    public static void rescheduleAllReminders(Context context) {
        // Only well-formed entries get their alarms reset.
        for (String[] fields : indexEntries(context)) {
            resetReminder(context, fields[0]);
        }
    }

    static Notification.Builder notificationBuilder(Context context, String channel, int channelName) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the user's settings for it, so this is
            // done on every call.
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    channel, context.getString(channelName), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        // Every notification gets the same small icon and the app name as title.
        return builder.setSmallIcon(R.drawable.add1).setContentTitle(context.getString(R.string.app_name));
    }

    /**
     * Posts a notification with the note's preview that opens the note in the editor.
     */
    public static void showReminderNotification(Context context, String id, String preview, long time) {
        // NEW_TASK is needed because a receiver's Context may start the editor.
        Intent intent = new Intent(context, EditActivity.class).putExtra("id", id).putExtra("fromReminder", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String[] entry = findIndexEntry(id, context);
        if (entry != null) {
            // The note's folder, star and picked color travel with the id.
            intent.putExtra("folder", entry[1]).putExtra("star", entry[7]);
            // An empty picked color is skipped; any other value must parse, or parseColor throws.
            if (!entry[5].isEmpty()) intent.putExtra("colorsel", Color.parseColor(entry[5]));
        }
        Notification notification = notificationBuilder(context, "reminders", R.string.reminder_channel)
                .setContentText(preview)
                .setStyle(new Notification.BigTextStyle().bigText(preview))
                .setWhen(time)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id.hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Keyed by the id's hash, so a later reminder of the same note replaces the earlier
        // notification.
        context.getSystemService(NotificationManager.class).notify(id.hashCode(), notification);
    }

    /**
     * Posts the ongoing "new note" notification while notifsEnabled is 1, else removes it.
     * alertAgain lets a renewed notification sound again.
     */
    public static void updateStatusNotification(Context context, boolean alertAgain) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Any value other than 1, a missing key included, removes the notification.
        if (settings(context).getInt("notifsEnabled", 0) != 1) {
            manager.cancel(STATUS_NOTIFICATION_ID);
            return;
        }
        Intent intent = new Intent(context, EditActivity.class).putExtra("fromNotification", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = notificationBuilder(context, "status", R.string.notif_channel)
                .setContentText(context.getString(R.string.notif_new_note))
                .setOngoing(true)
                .setOnlyAlertOnce(!alertAgain)
                .setContentIntent(PendingIntent.getActivity(context, STATUS_NOTIFICATION_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The fixed id makes each call replace the previous status notification.
        manager.notify(STATUS_NOTIFICATION_ID, notification);
    }

    /**
     * On a first run that nobody changed the setting before, the notification is turned on. Then
     * MyService is started to post and renew it, or stopped and the notification removed.
     */
    public static void refreshNotifications(Context context, boolean firstRun) {
        SharedPreferences prefs = settings(context);
        // notifMeddledWith 0 means the user never changed the setting; it is written before the
        // read at the next step, so the service starts this time.
        if (firstRun && prefs.getInt("notifMeddledWith", 0) == 0) {
            prefs.edit().putInt("notifsEnabled", 1).apply();
        }
        Intent service = new Intent(context, MyService.class);
        // Starting a service while the app is in the background can throw an IllegalStateException
        // on Android 8 and later, and that is caught here.
        try {
            if (prefs.getInt("notifsEnabled", 0) == 1) {
                context.startService(service);
            } else {
                context.stopService(service);
                // The setting is not 1 on this path, so this call only cancels the notification.
                updateStatusNotification(context, false);
            }
        } catch (Throwable t) {
            logException(t, 104, context);
        }
    }

    /**
     * Shown once: how to keep the new-note notification on the lock screen.
     */
    public void showLockscreenPrompt() {
        // The counter grows on every call and equals 1 only on the first.
        if (incrementStat("lockscreenPrompt") == 1) {
            showLongToastRes(R.string.lockscreenInfo, this);
        }
    }

    // lock

    public void recordLaunch() {
        // Stores the time in milliseconds in the default preferences, not the settings store.
        getDefaultPrefs().edit().putLong("lastTime", nowMillis()).apply();
    }

    public void resetLastTime() {
        // 0 is earlier than any launch recordLaunch can store.
        getDefaultPrefs().edit().putLong("lastTime", 0).apply();
    }

    // screens

    public String getResourceString(int id) {
        return getResources().getString(id);
    }

    public String formatWithPlaceholder(int id, String value) {
        // value fills the string resource's format placeholder.
        return getResources().getString(id, value);
    }

    public static void showToastMessage(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void showBottomToastMessage(String text) {
        showToastMessage(text, this);
    }

    public void showBottomToastRes(int id) {
        showBottomToastMessage(getResourceString(id));
    }

    public void showLongToastMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void showLongToastRes(int id, Context context) {
        Toast.makeText(context, id, Toast.LENGTH_LONG).show();
    }

    public void showCenteredToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        // Centers the toast on screen instead of its default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showSoftKeyboard(View view) {
        // Focus comes first, because showSoftInput acts on the view that has focus.
        view.requestFocus();
        getSystemService(InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftKeyboard(View view) {
        getSystemService(InputMethodManager.class).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void hideKeyboardNow() {
        // Also sets the window mode, so the keyboard stays hidden when the window regains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View focus = getCurrentFocus();
        if (focus != null) {
            hideSoftKeyboard(focus);
        }
    }

    public void showKeyboardDelayed(View view) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread; the view is shown 200 ms later.
        new Handler().postDelayed(() -> showSoftKeyboard(view), 200);
    }

    public AlertDialog.Builder createDialogBuilder(Context context, boolean dark) {
        // dark picks the Material dark alert theme, otherwise the light one.
        return new AlertDialog.Builder(context, dark ? android.R.style.Theme_Material_Dialog_Alert
                : android.R.style.Theme_Material_Light_Dialog_Alert);
    }

    public int getTextColor(boolean dark) {
        return dark ? Color.WHITE : Color.BLACK;
    }

    /**
     * Keeps the alpha and takes the red, green and blue parts down to 60 %.
     */
    public int darkenColor(int color) {
        // Example: 0xFF804020 gives red 128*6/10 = 76, green 38, blue 19, and alpha 255.
        return Color.argb(Color.alpha(color), Color.red(color) * 6 / 10, Color.green(color) * 6 / 10,
                Color.blue(color) * 6 / 10);
    }

    public int getAccentColor(Context context) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references down to the final color value.
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    public int dpToPx(int dp, Context context) {
        // Example: 15 dp at density 1.5 is 22.5, rounded to 23 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int[][] getThemeStyles() {
        // Row 0 holds the light themes and row 1 the dark ones, in the same order.
        return new int[][]{
                {R.style.AppTheme_t1, R.style.AppTheme_t2, R.style.AppTheme_t4, R.style.AppTheme_t6, R.style.AppTheme_t7, R.style.AppTheme_t9},
                {R.style.AppTheme_td1, R.style.AppTheme_td2, R.style.AppTheme_td4, R.style.AppTheme_td6, R.style.AppTheme_td7, R.style.AppTheme_td9}};
    }

    /**
     * restoreId 1..6 as MainActivity.Color stores it; anything else gives the sixth-color theme t6.
     */
    public int getThemeStyle(int restoreId, boolean dark) {
        int[] styles = getThemeStyles()[dark ? 1 : 0];
        // Example: restoreId 3 in light mode gives styles[2], t4; 0 or 7 gives styles[3].
        return restoreId >= 1 && restoreId <= styles.length ? styles[restoreId - 1] : styles[3];
    }

    public void saveListState() {
        ListView list = findViewById(R.id.ListView);
        if (list == null) return;
        listPosition = list.getFirstVisiblePosition();
        View first = list.getChildAt(0);
        // The top is negative when the first row is partly scrolled off, for example -30, so
        // restoring brings back the same pixel offset.
        listTop = first == null ? 0 : first.getTop();
    }

    public void restoreListState() {
        ListView list = findViewById(R.id.ListView);
        if (list != null) {
            // Does nothing if no list with this id is on screen.
            list.setSelectionFromTop(listPosition, listTop);
        }
    }

    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick an app to receive the plain text.
        startActivity(Intent.createChooser(intent, getResourceString(R.string.send)));
    }

    public void openStorePage() {
        try {
            // Without an app for the market scheme the start fails, and the error is caught and
            // logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable t) {
            logAndReport(t, 92);
        }
    }

    public void openNotificationSettings() {
        // Opens this app's page of notification settings.
        startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
    }

    public void openProSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public String getIsoDate() {
        // Locale.US keeps ASCII digits and a fixed pattern whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public String getFormattedDateTime() {
        // Uses the device locale, a medium date and a short time.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date());
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public int getDaysSinceFirstLaunch() {
        // A missing firstLaunch reads as 0, so days are then counted from the epoch; a gap of
        // 259200 seconds gives 3.
        return (nowSeconds() - getSettingInt("firstLaunch")) / 86400;
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static int nowSeconds() {
        // Truncates to whole seconds in an int.
        return (int) (nowMillis() / 1000);
    }

    /**
     * Both ends included.
     */
    public int randomInRange(int min, int max) {
        // Example: min 3 and max 5 give nextInt(3), so 3 to 5; min equal to max returns min, and
        // max below min makes nextInt throw IllegalArgumentException.
        return min + new Random().nextInt(max - min + 1);
    }

    public String intToString(int value) {
        return Integer.toString(value);
    }

    public boolean containsInt(int[] values, int value) {
        for (int v : values) {
            // Linear scan; the first match returns.
            if (v == value) return true;
        }
        return false;
    }

    public static String truncate(String text, int length) {
        // Counts UTF-16 chars: truncate("abcdef", 4) gives "abcd", and shorter text comes back as
        // it is.
        return text.length() > length ? text.substring(0, length) : text;
    }

    /**
     * Letters and digits only, so a token never holds the index separators ";" and "^!".
     */
    public String generateToken() {
        Random random = new Random();
        StringBuilder token = new StringBuilder();
        // 16 picks from 36 characters each.
        for (int i = 0; i < 16; i++) {
            token.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
        }
        return token.toString();
    }

    // logging

    public static void logException(Throwable t, int code, Context context) {
        Log.e(TAG, "error " + code, t);
    }

    public void logAndReport(Throwable t, int code) {
        logException(t, code, this);
    }

    public void logDebug(String text) {
        debugLog(text, this);
    }

    public static void debugLog(String text, Context context) {
        // Written at debug level under the shared tag.
        Log.d(TAG, text);
    }

    /**
     * Its callers pass the password the user typed, so the text itself stays out of the log.
     */
    public static void logText(String text) {
        Log.v(TAG, "text entered, withheld from the log");
    }

    // stand-ins for ads, billing and the stats server

    public void showBanner() { }

    /**
     * Billing stand-in: unpaid unless app setting "paid" is 1, which only a test sets.
     */
    public boolean isPaid() {
        // A missing key reads as 0, which counts as unpaid.
        return getSettingInt("paid") == 1;
    }

    /**
     * Posts uid, type, text and the int counters in the background to the address in app setting
     * statsServer; serverRequestOk tells whether the server took it.
     */
    public void sendStats2(String type, String text) {
        SharedPreferences prefs = getAppSettings();
        // A stored statsServer overrides the address from the resources.
        String address = prefs.getString("statsServer", getResourceString(R.string.stats_server));
        HashMap<String, Object> counters = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Only Integer values are taken, so strings such as uid stay out of the counters.
            if (entry.getValue() instanceof Integer) counters.put(entry.getKey(), entry.getValue());
        }
        // The body is built on the calling thread, so it reflects the settings at call time.
        String body = "uid=" + encode(prefs.getString("uid", "")) + "&type=" + encode(type) + "&text=" + encode(text)
                + "&counters=" + encode(serializeMap(counters));
        // Network calls on the main thread throw NetworkOnMainThreadException, so the request runs
        // on its own thread.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // A connect attempt gives up after 10 s.
                connection.setConnectTimeout(10000);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Closing the writer finishes the body before the response code is read.
                try (OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                    out.write(body);
                }
                // Only status 200 counts as taken.
                serverRequestOk = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                connection.disconnect();
            } catch (Throwable t) {
                // Any failure, a timeout included, sets the flag false.
                serverRequestOk = false;
                logAndReport(t, 93);
            }
        }).start();
    }

    static String encode(String value) {
        // Form encoding turns spaces into "+", matching the Content-Type sent.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
