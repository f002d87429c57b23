/*
 * Runs the note editor. It loads a note's text by id from a private "vault" preferences store, or
 * takes it from a share or launch intent. The user can edit with undo and redo, star the note,
 * color it, set a reminder and move it to a folder. Changes are written back on pause, destroy,
 * Ctrl+S, delete and folder change. saveNote stores the body under "_" plus the id, rewrites that
 * note's semicolon-separated record inside one "^!"-separated index string, and compares against
 * the saved* fields so it writes only when something differs. Reminder state is reminderCalendar
 * plus reminderFlag, mirrored into noteExtras under "reminder". onCreate must set noteId,
 * reminderCalendar and undoHistory before the menu or save code can run.
 */
package net.fennedex.fastnotepad;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.chip.Chip;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import e.c.a.a;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EditActivity extends NotepadActivity implements a.c_2, com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    /**
     * Star value as last persisted or loaded; saveNote compares it with starValue to detect a
     * star-only change.
     */
    String savedStarValue = "";
    /**
     * Set in onCreate to white for the light theme or a resource color for the dark one;
     * applyColor blends toward it and uses it as the fallback color.
     */
    int themeBackgroundColor = Color.WHITE;
    String noteId;
    String noteText;
    boolean saveEnabled;
    String folder;
    /**
     * Raw color from the intent or picker; stored as field 5 of the index entry and compared
     * nowhere.
     */
    int selectedColor = Color.WHITE;
    /**
     * Derived by applyColor from selectedColor; stored as field 2 of the index entry and compared
     * with savedColor to detect a color-only change.
     */
    int backgroundColor = 0xffffff;
    int savedColor = 0xffffff;
    Activity activity = null;
    /**
     * onCreate starts it at tomorrow 9:00; the date and time pickers edit it in place.
     */
    Calendar reminderCalendar; //date
    /**
     * Either 0 or 1; reminder times are computed as flag times calendar millis, so 0 yields a
     * reminder of 0, meaning none.
     */
    int reminderFlag = 0;
    boolean darkTheme;

    //set to true if editor was opened from clicking notification
    boolean fromNotification = false;
    boolean fromShortcut = false;
    boolean fromShare = false;

    /**
     * Reminder millis as last persisted or loaded; 0 when there is none.
     */
    long reminderTime = 0;
    /**
     * Serialized into field 8 of the index entry; its "reminder" key is rewritten by
     * refreshDateTime, saveNote and onCreate.
     */
    HashMap<String, Object> noteExtras = new HashMap<>();

    /**
     * Reads the theme's colorAccent; if the attribute has no color, the default 0 is returned.
     */
    private int getAccentColor() {
        TypedValue typedValue = new TypedValue();
        TypedArray a = obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Forwards the chosen color to applyColor; the tag is not used.
     */
    @Override
    public void a(int color, String tag) {
        applyColor(color);
    }

    /**
     * Created in onCreate right after the loaded text is put into the editor; undo, redo and
     * onCreateOptionsMenu read it.
     */
    UndoTextWatcher undoHistory;
    /**
     * "1" means starred and "" means not; toggleStar flips between exactly these two values.
     */
    String starValue = "";

    /**
     * Text as last saved or loaded. It is "" when the note arrived through the "text" extra, so
     * that content counts as changed and gets saved.
     */
    String savedNoteText;

    /**
     * Id of the jump action hidden in the menu; jumping to the end hides the down item and leaves
     * the up item visible, and the reverse after jumping to the start.
     */
    int jumpMenuItemId = R.id.action_up;

    /**
     * After moving the caret and opening the keyboard, invalidateOptionsMenu makes
     * onCreateOptionsMenu run again so the other jump item becomes visible.
     */
    public void jumpToPosition(EditText note, int pos, int menuItemId) {
        note.setSelection(pos);
        showSoftKeyboard(note);
        jumpMenuItemId = menuItemId;
        invalidateOptionsMenu();
    }

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; refreshDateTime
     * then relabels the chips and updates noteExtras.
     */
    @Override
    public void onDateSet(DatePickerDialog dateSetListener, int year, int monthOfYear, int dayOfMonth) {
        reminderCalendar.set(Calendar.YEAR, year);
        reminderCalendar.set(Calendar.MONTH, monthOfYear);
        reminderCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        refreshDateTime();
    }

    /**
     * Only hour, minute and second change; the date part chosen earlier stays.
     */
    @Override
    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
        reminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        reminderCalendar.set(Calendar.MINUTE, minute);
        reminderCalendar.set(Calendar.SECOND, second);
        refreshDateTime();
    }

    public void toggleStar() {
        // Only rebuilds the menu icon and title; the change is persisted by the next saveNote.
        starValue = (starValue.isEmpty()) ? "1" : "";
        invalidateOptionsMenu();
    }

    public void jumpToEnd() {
        EditText note = findViewById(R.id.editText);
        incrementStat("editJump");
        jumpToPosition(note, note.getText().length(), R.id.action_down);
    }

    /**
     * Persists the editor state. forSave true suppresses the "saved" toast for internal callers
     * such as delete and folder moves.
     */
    public void saveNote(boolean forSave) {
        // Cleared by close and delete so that onPause and onDestroy do not write the note back.
        if (!saveEnabled) {
            return;
        }
        noteText = ((EditText) findViewById(R.id.editText)).getText().toString();
        // After trimming, a whitespace-only note is empty and is never saved.
        noteText = noteText.trim();
        String preview;

        // A flag of 0 gives 0. A reminder already in the past is also dropped: with flag 1 and a
        // calendar one hour ago, the product is below now and becomes 0.
        long reminder = reminderFlag * reminderCalendar.getTimeInMillis();
        if (reminder < NotepadActivity.nowMillis()) {
            reminder = 0;
        }

        //save only a non-empty note that has changed
        if (!noteText.isEmpty() && (!noteText.equals(savedNoteText) || backgroundColor != savedColor || !starValue.equals(savedStarValue) || reminder != reminderTime)) {
            // Decides whether the save timestamp moves and whether the toast appears; color, star
            // or reminder changes alone keep the old timestamp.
            boolean contentChanged = !noteText.equals(savedNoteText);
            long saveTime = System.currentTimeMillis();
            // Seconds since the epoch, cast to int for the index entry.
            int saveTimeSeconds = (int) (saveTime / 1000);
            String vaultKey;

            // Breaks up "^!" in the preview so the note text cannot inject the index's entry
            // separator.
            preview = noteText.replace("^!", "^ !");

            // Field 4 of the current index entry is copied unchanged; if the entry is missing or
            // the lookup throws, it stays "".
            String existingReminder = "";
            try {
                String[] entry = getIndexEntry(noteId);
                if (entry != null) {
                    existingReminder = entry[4];
                }
            } catch (Throwable ert) {
            }
            // Written before serializing so the entry's extras carry the reminder computed above.
            noteExtras.put("reminder", reminder);
            String parsedExtras = serializeMap(noteExtras);

            vaultKey = "_" + noteId;
            // Entry fields in order: 0 id, 1 folder, 2 background hex, 3 save seconds, 4 old
            // reminder, 5 selected color hex, 6 text length, 7 star, 8 extras, 9 preview. Later
            // splits use a limit of 10 so semicolons in the preview stay inside field 9.
            String entryText = noteId + ";" + folder + ";" + colorToHex(backgroundColor) + ";" + intToString(saveTimeSeconds) + ";" + existingReminder + ";" + colorToHex(selectedColor) + ";" + intToString(noteText.length()) + ";" + starValue + ";" + parsedExtras.replaceAll("/\\n/g", " ") + ";" + getNotePreview(preview);

            // The body is written to the vault before the index, under the same key getVaultText
            // is given the id for in onCreate.
            SharedPreferences.Editor editorVault = getSharedPreferences("net.fennedex.fastnotepad.vault", MODE_PRIVATE).edit();
            editorVault.putString(vaultKey, noteText);
            editorVault.apply();

            SharedPreferences index = getSharedPreferences("net.fennedex.fastnotepad.index", MODE_PRIVATE);
            String saved = index.getString("index", "");
            // The -1 limit keeps empty pieces. An empty index or a leading "^!" gives an empty
            // first piece, which matches no generated id.
            String[] entries = saved.split("\\^\\!", -1);
            boolean isFound = false;
            for (int i = 0; i < entries.length; i++) {
                String e = entries[i];
                // An entry with no semicolon yields a one-element array, so only edata[0] is safe
                // to read before the id matches.
                String[] edata = e.split("\\;", 10);
                if (edata[0].equals(noteId)) {
                    isFound = true;
                    //replace
                    //keep date if content didnt change
                    String[] newdata = entryText.split("\\;", 10);
                    // Old timestamp kept when the text is unchanged; the folder stored in the
                    // index wins over this activity's folder field, so setNoteFolder's value is
                    // not overwritten.
                    newdata[3] = (contentChanged) ? Integer.toString(saveTimeSeconds) : edata[3];
                    newdata[1] = edata[1];
                    entries[i] = TextUtils.join(";", newdata);
                }
            }

            String result;
            if (!isFound) {
                // New notes are appended with a leading separator and counted once in the
                // notesWithDeleted stat.
                result = saved + "^!" + entryText;
                incrementStat("notesWithDeleted");
            } else {
                result = TextUtils.join("^!", entries);
            }

            SharedPreferences.Editor editorIndex = index.edit();
            editorIndex.putString("index", result);
            editorIndex.apply();

            // Updating the saved* fields makes a repeated call with no edits write nothing.
            savedNoteText = noteText;
            savedColor = backgroundColor;
            savedStarValue = starValue;
            reminderTime = reminder;
            if (!forSave && contentChanged) {
                showBottomToastRes(R.string.saved);
            }
            //used to remember last activity
            SharedPreferences.Editor sEd = getAppSettings().edit();
            sEd.putLong("lastEdited", NotepadActivity.nowMillis());
            sEd.apply();
            resetReminder(noteId);
        }
    }

    /**
     * True when the configuration reports any keyboard type other than none; any error is reported
     * and gives false.
     */
    boolean hasHardwareKeyboard() {
        try {
            return (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
        } catch (Throwable exs) {
            logAndReport(exs, 69);
        }
        return false;
    }

    /**
     * The stat counts every request, even with nothing to redo; errors are swallowed and the menu
     * is rebuilt so the redo item's visibility stays current.
     */
    public void redo() {
        incrementStat("editRedo");
        try {
            if (undoHistory.canRedo()) {
                undoHistory.redo();
            }
        } catch (Throwable ignored) {
        }
        invalidateOptionsMenu();
    }

    /**
     * Shows the reminder panel and arms the flag. refreshDateTime then fills the chips and writes
     * the reminder into noteExtras.
     */
    public void showReminderDialog() {
        try {
            findViewById(R.id.reminder).setVisibility(View.VISIBLE);
            //flag
            reminderFlag = 1;
            refreshDateTime();
            //show miui window
            if (getSettingInt("xDontShow2") < 1) {
                try {
                    if (DeviceUtils.isMiuiDevice(this)) {
                        AlertDialog xwarnDialog = new AlertDialog.Builder(this).create();
                        xwarnDialog.setTitle(R.string.xtitle);
                        xwarnDialog.setCancelable(true);
                        xwarnDialog.setMessage(getResourceString(R.string.xtext3).replace("Xiaomi", getManufacturer()));

                        xwarnDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResourceString(R.string.xgo), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    incrementStat("xDontShow2");
                                    incrementStat("xOpenedSettings");
                                    DeviceUtils.openAutostartSettings(EditActivity.this);
                                } catch (Exception ertx) {
                                    logAndReport(ertx, 70);
                                }
                            }
                        });

                        xwarnDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResourceString(R.string.never_again), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                incrementStat("xDontShow2");
                            }
                        });
                        xwarnDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResourceString(R.string.later), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        xwarnDialog.show();
                    }
                } catch (Exception exs) {
                    logAndReport(exs, 71);
                }
            }
        } catch (Throwable exs) {
            logAndReport(exs, 20);
        }
    }

    /**
     * Relabels the date and time chips from reminderCalendar and rebinds their click handlers. It
     * ends by storing the effective reminder millis in noteExtras.
     */
    public void refreshDateTime() {
        Calendar now = Calendar.getInstance();
        final int accentColor = getAccentColor();

        String forDate = new SimpleDateFormat("dd MMM").format(reminderCalendar.getTime());
        Calendar dayBefore = (Calendar) reminderCalendar.clone();
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        // Same year and day-of-year as now gives "today". The later check overrides it with
        // "tomorrow" when the day before the reminder is today; cloning and subtracting a day also
        // handles year boundaries.
        if (now.get(Calendar.YEAR) == reminderCalendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == reminderCalendar.get(Calendar.DAY_OF_YEAR)) {
            forDate = getResourceString(R.string.today);
        }
        if (now.get(Calendar.YEAR) == dayBefore.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == dayBefore.get(Calendar.DAY_OF_YEAR)) {
            forDate = getResourceString(R.string.tomorrow);
        }

        //date button with actual date
        Chip dateButton = findViewById(R.id.date);

        // Listeners are reattached on each refresh and read reminderCalendar when clicked, so the
        // pickers open on the current value.
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is the listener, so the picked date arrives in onDateSet.
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(EditActivity.this,
                        reminderCalendar.get(Calendar.YEAR),
                        reminderCalendar.get(Calendar.MONTH),
                        reminderCalendar.get(Calendar.DAY_OF_MONTH)
                );
                dpd.k(true);
                dpd.l(darkTheme);
                dpd.setVersion(com.wdullaer.materialdatetimepicker.date.DatePickerDialog.Version.VERSION_1);

                if (darkTheme) {
                    dpd.f(accentColor);
                }
                dpd.c("#ffffff");
                dpd.d("#ffffff");

                dpd.a(i(), getResourceString(R.string.date));
            }
        });

        dateButton.setText(forDate);

        // Locale short time style, independent of the picker's 24-hour setting.
        String forTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(reminderCalendar.getTime());
        Chip timeButton = findViewById(R.id.time);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final true opens the library's picker in 24-hour mode; the result arrives in
                // onTimeSet.
                com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd =
                        com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(EditActivity.this, reminderCalendar.get(Calendar.HOUR_OF_DAY), reminderCalendar.get(Calendar.MINUTE),
                                true);
                tpd.k(true);
                tpd.l(darkTheme);
                tpd.setVersion(com.wdullaer.materialdatetimepicker.time.TimePickerDialog.Version.VERSION_1);

                if (darkTheme) {
                    tpd.f(accentColor);
                }
                tpd.c("#ffffff");
                tpd.d("#ffffff");

                tpd.a(i(), getResourceString(R.string.time));
            }
        });
        timeButton.setText(forTime);

        // Unlike saveNote's check, a time equal to now also counts as past here and becomes 0.
        long finalTime = reminderFlag * reminderCalendar.getTimeInMillis();
        if (finalTime <= now.getTimeInMillis()) {
            //outdated, doesnt make sense
            finalTime = 0;
        }
        noteExtras.put("reminder", finalTime);
    }


    public void starNote() {
        incrementStat("editStar");
        toggleStar();
    }


    /**
     * Shows a toast when the history is empty; errors are swallowed and the menu is rebuilt either
     * way.
     */
    public void undo() {
        incrementStat("editUndo");
        try {
            if (undoHistory.canUndo()) {
                undoHistory.undo();
            } else {
                showCenteredToast(getResourceString(R.string.nothingundo));
            }
        } catch (Throwable ignored) {
        }
        invalidateOptionsMenu();
    }

    /**
     * Derives backgroundColor and a display color from newColor's hue at full saturation. The
     * original saturation sets the mix amounts: saturation 0.6 gives 0.6/2*255 = 76 (truncated)
     * for the first call and 1 - 0.3 = 0.7 for the second.
     */
    public void applyColor(final int newColor) {
        selectedColor = newColor;
        int textColor;

        try {
            float[] hsv = new float[3];
            Color.colorToHSV(newColor, hsv);
            float savedSaturation = hsv[1];
            hsv[1] = 1f;
            int fullColor = Color.HSVToColor(hsv);
            backgroundColor = c.h.f.a.c(fullColor, (int) (savedSaturation / 2.0f * 255f));
            textColor = c.h.f.a.a(fullColor, themeBackgroundColor, 1f - savedSaturation / 2.0f);

            // In the dark theme the derived display color is passed through darkenColor, on both
            // the normal path and the error path.
            if (darkTheme) {
                textColor = darkenColor(textColor);
            }

        } catch (Throwable ex) {
            // Fallback when the conversion throws: a background of 0 and the theme background as
            // display color.
            backgroundColor = 0;
            textColor = themeBackgroundColor;

            if (darkTheme) {
                textColor = darkenColor(textColor);
            }

            Log.wtf("ERROR", "EA/edcol");
        }

        // The derived display color is applied to the editor and, at the end, to the reminder
        // panel.
        EditText notePanel = findViewById(R.id.editText);
        notePanel.setBackgroundColor(textColor);

        notePanel.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.reminder).setBackgroundColor(textColor);
    }

    /**
     * Caret to offset 0; the up item is hidden until a jump to the end.
     */
    public void jumpToStart() {
        EditText note = findViewById(R.id.editText);
        incrementStat("editJump");
        jumpToPosition(note, 0, R.id.action_up);
    }

    /**
     * The order matters: the theme is set before the layout is inflated, the note id and text are
     * resolved before reminders and colors, and undoHistory exists before the menu reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags later suppress the wasEditing marker and promote the folder action in the
        // menu.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            incrementStat("EditFromNotif");
            fromNotification = true;
        }
        if (getIntent().getBooleanExtra("fromShortcut", false)) {
            incrementStat("EditFromShortcut");
            fromShortcut = true;
        }
        activity = this;
        incrementStat("launchEdit");

        // Fallback text color used if reading the theme settings throws.
        String textColorHex = "#030304";
        try {
            try {
                SharedPreferences p = getSharedPreferences("net.fennedex.fastnotepad.settings", MODE_PRIVATE);

                darkTheme = p.getBoolean("theme_dark", false);
                // Dark and light themes keep their chosen ids under separate keys.
                int themeId = p.getInt((darkTheme) ? "dtheme" : "theme", 0);

                int[][] styles = getThemeStyles();
                //if theme id from settings not exists, take by "theme_restore_id" or 0 if not exits
                if (themeId == 0 || (!containsInt(styles[0], themeId) && !containsInt(styles[1], themeId))) {
                    int restoreId = p.getInt("theme_restore_id", 0);
                    themeId = getThemeStyle(restoreId, darkTheme);
                }

                // Must precede setContentView so the inflated layout uses this theme.
                this.setTheme(themeId);

                //if dark theme
                if (!darkTheme) {
                    themeBackgroundColor = Color.WHITE;
                } else {
                    themeBackgroundColor = getResources().getColor(R.color.darkThemeBlackReplacer);
                }
                textColorHex = darkTheme ? "#ffffff" : "#020303";
            } catch (Throwable exx) {
                logAndReport(exx, 1401);
            }

            setContentView(R.layout.activity_edit);

            //try to create toolbar
            Toolbar toolbar = findViewById(R.id.toolbar2);
            if (facadeMode) {
                this.setTitle(getResourceString(R.string.app_name));
                toolbar.setTitle(getResourceString(R.string.app_name));
            }
            a(toolbar);

            noteId = "";
            noteText = "";
            saveEnabled = true;
            // Default reminder is tomorrow at 9:00 unless a stored future reminder replaces it
            // below.
            reminderCalendar = Calendar.getInstance();
            reminderCalendar.add(Calendar.DATE, 1);
            reminderCalendar.set(Calendar.HOUR_OF_DAY, 9);
            reminderCalendar.set(Calendar.MINUTE, 0);
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            folder = intent.getStringExtra("folder");
            if (folder == null) {
                folder = "";
            }
            // Id precedence is saved instance state, then the "id" extra, then a new token, so a
            // recreated activity reopens the same note.
            if (savedInstanceState != null) {
                noteId = savedInstanceState.getString("id");
                if (noteId == null) {
                    noteId = "";
                }
            }
            if (noteId.isEmpty()) {
                noteId = intent.getStringExtra("id");
                if (noteId == null) {
                    noteId = "";
                }
            }
            if (noteId.isEmpty()) {
                noteId = generateToken();
            }
            // Only plain-text shares are read; a non-empty shared text marks fromShare.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    noteText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (noteText == null) {
                        noteText = "";
                    } else if (!noteText.isEmpty()) {
                        fromShare = true;
                    }
                }
            } else {
                // A non-empty "text" extra is new content, so savedNoteText is "" to force the
                // first save; otherwise the body is loaded from the vault and counts as already
                // saved.
                noteText = intent.getStringExtra("text");
                if (noteText == null) {
                    noteText = "";
                }
                if (!noteText.isEmpty()) {
                    savedNoteText = "";
                } else {
                    noteText = getVaultText(noteId);
                    savedNoteText = noteText;
                }
            }

            //used to remember last activity
            if (!fromNotification && !fromShortcut && !fromShare) {
                getAppSettings().edit().putBoolean("wasEditing", true).apply();
            }

            // Reminder values are read as Double; a missing key or any other type throws, is
            // caught, and gives 0.
            noteExtras = getReminderMap(noteId);
            //get reminder time
            try {
                reminderTime = (long) (double) ((Double) noteExtras.get("reminder"));
            } catch (Throwable exxx) {
                reminderTime = 0;
            }
            // A future reminder reopens the panel, unless the editor was launched from that
            // reminder; in every other case the stored reminder is cleared to 0.
            if (reminderTime > NotepadActivity.nowMillis() && !(intent.getBooleanExtra("fromReminder", false))) {
                Date reminderDate = new Date(reminderTime);
                reminderCalendar.setTime(reminderDate);
                showReminderDialog();
            } else {
                noteExtras.put("reminder", 0);
            }

            if (facadeMode && noteText.isEmpty()) {
                // Consecutive new notes take facade texts 0 to 5 in turn; the counter keeps
                // rising, and past the end the note stays empty.
                int motiv = getAppSettings().getInt("facadeNote", 0);
                int[] resids = new int[]{R.string.facade0, R.string.facade1, R.string.facade2, R.string.facade3, R.string.facade4, R.string.facade5};
                if (motiv < resids.length) {
                    noteText = getResourceString(resids[motiv]);
                }
                getAppSettings().edit().putInt("facadeNote", motiv + 1).apply();
            }

            //default colorsel
            int colorSel = intent.getIntExtra("colorsel", selectedColor);
            applyColor(colorSel);
            // Taking savedColor after applyColor means the initial color does not count as an
            // unsaved change.
            savedColor = backgroundColor;

            starValue = intent.getStringExtra("star");
            if (starValue == null) {
                starValue = "";
            }
            savedStarValue = starValue;

            final EditText notePanel = findViewById(R.id.editText);
            notePanel.setTextColor(Color.parseColor(textColorHex));
            notePanel.setText(noteText);
            // Created after setText, once the loaded text is in the editor.
            undoHistory = new UndoTextWatcher(notePanel, null);
            LinearLayout linlay = findViewById(R.id.linlay1);
            linlay.setBackgroundColor(themeBackgroundColor);
            int fontSize = 20;
            //set font size for editor
            try {
                // Out-of-range sizes are clamped, for example "600" becomes 500 and "2" becomes 5;
                // a non-numeric value keeps 20.
                fontSize = Integer.parseInt(getDefaultPrefs().getString("preference_text_size_editor", "20"));
                fontSize = Math.min(Math.max(fontSize, 5), 500);
            } catch (Throwable ig) {
            }
            notePanel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            //add Linkify links only if enabled and there is no hardware keyboard
            if (!getDefaultPrefs().getBoolean("preference_activelinks", true) || hasHardwareKeyboard()) {
            } else {
                // Links are added only when active links are enabled and no hardware keyboard is
                // present.
                try {
                    Linkify.addLinks(notePanel, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                    h.a.a.a.a(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES, notePanel);
                } catch (Throwable rt) {
                    logAndReport(rt, 59);

                    // If the first linking attempt throws, the fallback links all pattern types
                    // and makes them clickable through LinkMovementMethod.
                    try {
                        Linkify.addLinks(notePanel, Linkify.ALL);
                        notePanel.setMovementMethod(LinkMovementMethod.getInstance());
                    } catch (Throwable ugh) {
                        logAndReport(ugh, 60);
                    }
                }
            }

            // An empty note gets focus, with the keyboard requested twice at short delays; a
            // non-empty note has the keyboard hidden instead.
            if (noteText.isEmpty()) {
                //if new activity, show keyboard after delay
                new Handler().postDelayed(() -> {
                    showSoftKeyboard(notePanel);
                }, 84L);
                new Handler().postDelayed(() -> {
                    showSoftKeyboard(notePanel);
                }, 206L);
                notePanel.requestFocus();
                notePanel.setSelected(true);
                notePanel.setSelection(0);
            } else {
                //if not new activity, hide keyboard after delay
                new Handler().postDelayed(() -> {
                    hideSoftKeyboard(notePanel);
                }, 114L);
            }

            // Restores the scroll position shortly after layout. "0" uses the per-note value saved
            // in onPause, "1" goes to the top, and "2" uses a very large offset to reach the end.
            new Handler().postDelayed(() -> {
                try {
                    int scroll = 0;
                    String prefs = getDefaultPrefs().getString("pref_scroll", "0");
                    switch (prefs) {
                        case "0":
                            scroll = getSharedPreferences("net.fennedex.fastnotepad.vault", MODE_PRIVATE).getInt("ScrollY_" + noteId, 0);
                            break;
                        case "1":
                            scroll = 0;
                            break;
                        case "2":
                            scroll = 99999999;
                            break;
                    }
                    findViewById(R.id.scrollv).scrollTo(0, scroll);
                } catch (Throwable ex) {
                    logAndReport(ex, 100);
                }

                if (getActionBar() != null) {
                    getActionBar().setDisplayHomeAsUpEnabled(true);
                }
                if (o() != null) {
                    o().d(true);
                }
            }, 51L);

            refreshNotifications(this, false);
        } catch (Throwable ex) {
            logAndReport(ex, 6);
        }
    }

    /**
     * Runs again on each invalidateOptionsMenu, so every item state here is recomputed from
     * fields; any error is reported and the menu is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        try {
            MenuItem jumpItem = menu.findItem(jumpMenuItemId);
            jumpItem.setVisible(false);
            if (undoHistory.canRedo()) {
                MenuItem redo = menu.findItem(R.id.action_redo);
                redo.setVisible(true);
            }
            MenuItem folderItem = menu.findItem(R.id.action_saveFolder);
            // The folder action is shown only when at least one folder exists.
            folderItem.setVisible(getFolders().length > 0);
            MenuItem starItem = menu.findItem(R.id.action_star);
            starItem.setIcon((starValue.isEmpty()) ? R.drawable.star_outline_sm : R.drawable.star_yellow);
            starItem.setTitle(getResourceString((starValue.isEmpty()) ? R.string.tofav : R.string.delfav));
            if (fromNotification || fromShortcut || fromShare) {
                folderItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // Runs on each menu rebuild while fromNotification is set.
            if (fromNotification) {
                showLockscreenPrompt();
            }

        } catch (Throwable exx) {
            logAndReport(exx, 74);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Saves before teardown unless close or delete cleared saveEnabled.
        saveNote(false);
        hideKeyboardNow();
        super.onDestroy();
    }

    /**
     * Ctrl+B or Ctrl+D stars, Ctrl+S saves, Ctrl+Z undoes, Ctrl+Shift+Z redoes and Escape goes
     * back. Without Ctrl these keys fall through the checks to the break and reach default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        {
            try {
                incrementStat("keysPressed");
                switch (keyCode) {
                    case KeyEvent.KEYCODE_B:
                    case KeyEvent.KEYCODE_D:
                        if (event.isCtrlPressed()) {
                            starNote();
                            return true;
                        }
                    case KeyEvent.KEYCODE_S:
                        if (event.isCtrlPressed()) {
                            saveNote(false);
                            return true;
                        }
                    case KeyEvent.KEYCODE_Z:
                        if (event.isCtrlPressed()) {
                            if (event.isShiftPressed()) {
                                redo();
                            } else {
                                undo();
                            }
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_ESCAPE:
                        onBackPressed();
                        return true;
                }
            } catch (Throwable ex) {
                logAndReport(ex, 58);
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_undo:
                undo();
                return true;
            case R.id.action_up:
                jumpToStart();
                return true;
            case R.id.action_down:
                jumpToEnd();
                return true;
            case R.id.action_redo:
                redo();
                return true;
            // Discards edits: with saveEnabled false, the saveNote calls in onPause and onDestroy
            // return at once.
            case R.id.action_close:
                incrementStat("editUnsaved");
                saveEnabled = false;
                finish();
                return true;
            case R.id.action_share:
                EditText notePanel = findViewById(R.id.editText);
                incrementStat("editShare");
                shareText(notePanel.getText().toString());
                return true;
            case R.id.action_delete:
                incrementStat("editDelete");
                // Saves the current state first, then disables saving so deleteNote's work is not
                // rewritten by the lifecycle saves.
                saveEnabled = true;
                saveNote(true);
                saveEnabled = false;
                deleteNote(noteId);
                finish();
                return true;
            case R.id.action_star:
                starNote();
                return true;
            case R.id.action_reminder:
                incrementStat("editReminder");
                //show reminder panel
                if (reminderFlag == 0) {
                    showReminderDialog();
                } else {
                    reminderDisable(null);
                }
                return true;
            case R.id.action_color:
                incrementStat("editColor");
                // Any error while building the color dialog only shows a toast.
                try {
                    a.b clrdialog = new a.b(this);
                    clrdialog.a(e.c.a.b.CIRCLE);
                    clrdialog.a(R.array.color_choices);
                    clrdialog.c(selectedColor);
                    clrdialog.b(4);
                    clrdialog.a("TAG");
                    clrdialog.b();
                } catch (Throwable exx) {
                    showBottomToastMessage("Unknown error. Please try later or use other functions instead.");
                    Log.wtf("ERROR", " EA / coldi ");
                }
                return true;
            case R.id.action_saveFolder:
                incrementStat("editFolder");
                showFolderPicker(noteId);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves, then stores the scroll offset under "ScrollY_" plus the id; onCreate reads it back
     * when pref_scroll is "0".
     */
    @Override
    protected void onPause() {
        EditText notePanel = findViewById(R.id.editText);
        hideSoftKeyboard(notePanel);
        saveNote(false);
        try {
            SharedPreferences vault = getSharedPreferences("net.fennedex.fastnotepad.vault", MODE_PRIVATE);
            SharedPreferences.Editor e = vault.edit();
            e.putInt("ScrollY_" + noteId, findViewById(R.id.scrollv).getScrollY());
            e.apply();
        } catch (Throwable ext) {
            logAndReport(ext, 101);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        incrementStat("resumeEdit");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read first in onCreate so a recreated editor keeps the same note id instead of
        // generating a new one.
        outState.putString("id", noteId);
    }

    /**
     * Only hides the panel and clears the flag; noteExtras is corrected when the next saveNote
     * computes a reminder of 0.
     */
    public void reminderDisable(View view) {
        try {
            findViewById(R.id.reminder).setVisibility(View.GONE);
            reminderFlag = 0;
        } catch (Throwable ex) {
            logAndReport(ex, 21);
        }
    }

    /**
     * Position 0 is the default-notes label and maps to folder ""; positions 1 and up are the
     * folder names sorted.
     */
    public void showFolderPicker(final String id) {
        String[] folders = getFolders();
        //fill values
        Arrays.sort(folders);
        final String[] folderNames = new String[folders.length + 1];
        System.arraycopy(folders, 0, folderNames, 1, folders.length);
        folderNames[0] = getResourceString(R.string.mynotes);

        AlertDialog.Builder builder = createDialogBuilder(activity, darkTheme);
        builder.b(getResourceString(R.string.saveFolder));
        builder.b(getResourceString(R.string.cancel), null);
        builder.setItems(folderNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The folder list is fetched and sorted again the same way, so the clicked index
                // lines up with the labels shown.
                String[] folders = getFolders();
                //fill values
                Arrays.sort(folders);
                String[] folderValues = new String[folders.length + 1];
                System.arraycopy(folders, 0, folderValues, 1, folders.length);
                folderValues[0] = "";
                folder = folderValues[which];
                //regular note
                setNoteFolder(id, folder);
                //flush changes
                saveNote(true);
                showBottomToastMessage(formatWithPlaceholder(R.string.savedto, folderNames[which]));
            }
        });
        builder.c();

    }
}
