/*
 * Drives the main note list and its drawer, dialogs and menus, and checks both the screen and the
 * stored data. Notes are written through the editor, then startMain opens the list and rows reads
 * its texts in order. Helpers long-press rows and return the option count, press the menu key,
 * open the drawer and tap items, and run a search. Tests cover list order and opening a note, the
 * long-press actions, search and typed commands, folder create/rename/delete, the trash with empty
 * and undo, theme and night mode, the rating dialog with feedback sent to a local stats server,
 * and the back and menu keys.
 */
package net.fennedex.fastnotepad;

import static net.fennedex.fastnotepad.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import statsserver.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private static final int OK = AlertDialog.BUTTON_POSITIVE;

    private SharedPreferences store(String name) {
        return app.getSharedPreferences("net.fennedex.fastnotepad." + name, 0);
    }

    private String field(String id, int field) {
        // Returns one field of the note's index entry; field 1 is the folder and field 2 the shown
        // colour.
        return NotepadActivity.findIndexEntry(id, app)[field];
    }

    private String clip() {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    // Types a note in the editor, stars it and gives it a colour (0: none) there, and leaves.
    private String note(String text, boolean star, int color) {
        return writeNote("", text, editor -> {
            if (star) shadowOf(editor).clickMenuItem(R.id.action_star);
            if (color != 0) editor.a(color, "");
        });
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.ListView);
    }

    private static View row(MainActivity main, int position) {
        rows(main);
        // Asks the adapter for a fresh view of that position, so the row's icons reflect the
        // current data even if the ListView has not redrawn.
        return list(main).getAdapter().getView(position, null, list(main));
    }

    private static int longPress(MainActivity main, int position) {
        ListView lv = list(main);
        // Calls the long-click listener directly with a row view and returns how many options the
        // dialog offers.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(main, position), position, position);
        idle();
        return dialog().getListView().getCount();
    }

    private static void menuKey(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
    }

    private static boolean drawerOpen(MainActivity main) {
        return main.drawerLayout.e(Gravity.START);
    }

    // Opens the drawer if needed and taps the item of that id (and title, if given).
    private static void drawer(MainActivity main, int id, String title) {
        if (!drawerOpen(main)) menuKey(main);
        ListView nav = (ListView) ((ViewGroup) main.findViewById(R.id.nav_view)).getChildAt(0);
        for (int i = 0; i < nav.getCount(); i++) {
            MenuItem item = (MenuItem) nav.getItemAtPosition(i);
            // A null title matches on the id alone; dynamic folder items share one id, so they are
            // told apart by title.
            if (item.getItemId() == id && (title == null || title.contentEquals(item.getTitle()))) {
                nav.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Failing here names the title that was not found.
        fail("no drawer item " + title);
    }

    private static void search(MainActivity main, String text) {
        shadowOf(main).clickMenuItem(R.id.action_search);
        type(dialog(), text);
        clickButton(dialog(), OK);
    }

    private static int primaryColor(MainActivity main) {
        TypedValue value = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    private static int listBackground(MainActivity main) {
        return ((ColorDrawable) list(main).getBackground()).getColor();
    }

    @Test
    public void listShowsFolderNewestFirstStarredOnTopAndOpensTappedNote() throws Exception {
        String starred = note("old starred", true, 0);
        writeNote("", "older");
        writeNote("Work", "elsewhere");
        // The pause keeps "newest" strictly later than the first notes, so newest-first order is
        // decided; the starred note still stays on top, and the "Work" note is left out of this
        // folder.
        Thread.sleep(1100);
        writeNote("", "newest");
        MainActivity main = startMain();
        assertEquals(Arrays.asList("old starred", "newest", "older"), rows(main));
        // The first row is the starred note and shows the star icon; tapping it opens the editor
        // with that note's id.
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.imageView2).getVisibility());
        list(main).performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(starred, open.getStringExtra("id"));
    }

    @Test
    public void longPressMenuMarksDoneCopiesMovesResetsColourAndDeletes() {
        store("folders").edit().putString("folders", "Work").apply();
        String plain = writeNote("", "plain");
        String red = note("red", false, Color.RED);
        MainActivity main = startMain();
        int p = rows(main).indexOf("plain");
        // A plain note's long-press menu has 4 items: 0 toggles done (the imageView1 mark), 1
        // copies the text, 2 moves it, 3 deletes it.
        assertEquals(4, longPress(main, p));
        clickItem(0);
        assertEquals(View.VISIBLE, row(main, p).findViewById(R.id.imageView1).getVisibility());
        longPress(main, p);
        clickItem(0);
        assertEquals(View.GONE, row(main, p).findViewById(R.id.imageView1).getVisibility());
        longPress(main, p);
        clickItem(1);
        assertEquals("plain", clip());
        longPress(main, p);
        // Move opens the folder list, where position 1 is "Work"; the note leaves this view, so
        // only "red" stays.
        clickItem(2);
        clickItem(1);
        assertEquals("Work", field(plain, 1));
        assertEquals(Arrays.asList("red"), rows(main));
        // A note with a colour gets a fifth item, 4, which resets the colour to "#00FFFFFF" and
        // takes the menu back to 4 items.
        assertEquals(5, longPress(main, 0));
        clickItem(4);
        assertEquals("#00FFFFFF", field(red, 2));
        assertEquals(4, longPress(main, 0));
        clickItem(3);
        // Delete sets the folder to a single space, the trash marker, and the note leaves the
        // list.
        assertEquals(" ", field(red, 1));
        assertEquals(Collections.emptyList(), rows(main));
    }

    @Test
    public void searchListsMatchesFromAllFoldersAndRunsTypedCommands() {
        writeNote("", "apple pie");
        writeNote("Work", "Apple tart");
        writeNote("", "banana");
        MainActivity main = startMain();
        // Some phrases typed into search run commands instead: "display my id" shows the uid from
        // the settings store and copies it, and "android app settings" opens the app's
        // notification settings.
        search(main, "display my id");
        String uid = store("settings").getString("uid", null);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Your ID in Fast Notepad: " + uid + "\n"));
        assertEquals(uid, clip());
        search(main, "android app settings");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // A real search ignores case and looks through every folder, so the order of hits isn't
        // fixed and is sorted before comparing.
        search(main, "apple");
        List<String> found = rows(main);
        Collections.sort(found);
        assertEquals(Arrays.asList("Apple tart", "apple pie"), found);
    }

    @Test
    public void drawerFoldersAreCreatedOpenedRenamedAndDeleted() {
        store("folders").edit().putString("folders", "Work").apply();
        MainActivity main = startMain();
        menuKey(main);
        assertTrue(drawerOpen(main));
        List<String> folders = new ArrayList<>();
        ListView nav = (ListView) ((ViewGroup) main.findViewById(R.id.nav_view)).getChildAt(0);
        for (int i = 0; i < nav.getCount(); i++) {
            MenuItem item = (MenuItem) nav.getItemAtPosition(i);
            // Group g1 holds the folder entries: the built-in list, user folders in stored order,
            // then Trash.
            if (item.getGroupId() == R.id.g1) folders.add(item.getTitle().toString());
        }
        assertEquals(Arrays.asList("My notes", "Work", "Trash"), folders);

        drawer(main, R.id.action_folder_new, null);
        type(dialog(), "Ideas");
        clickButton(dialog(), OK);
        assertEquals("Ideas", main.getTitle().toString());
        // The add button opens a new note, with no id, in the folder being shown.
        main.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Ideas", add.getStringExtra("folder"));
        assertNull(add.getStringExtra("id"));
        String idea = writeNote("Ideas", "idea");
        // The folder is left and then opened again from its drawer entry, so the list is reloaded
        // and must show the note written into it.
        drawer(main, R.id.action_folder_star, null);
        drawer(main, R.id.action_dynamic_folder, "Ideas");
        assertEquals("Ideas", main.getTitle().toString());
        assertEquals(Arrays.asList("idea"), rows(main));

        drawer(main, R.id.action_folder_edit, null);
        // The folder edit list offers rename at 0 and delete at 1 for the folder being shown.
        clickItem(0);
        type(dialog(), "Plans");
        clickButton(dialog(), OK);
        assertEquals("Plans", main.getTitle().toString());
        assertEquals(Arrays.asList("idea"), rows(main));
        // a name that exists already is refused
        drawer(main, R.id.action_folder_edit, null);
        clickItem(0);
        type(dialog(), "Work");
        clickButton(dialog(), OK);
        assertEquals(app.getString(R.string.foldEx), toast());
        // Folders are stored one per line; the rename kept Plans in its place after Work, and the
        // refused name changed nothing.
        assertEquals("Work\nPlans", store("folders").getString("folders", null));
        assertEquals("Plans", field(idea, 1));

        drawer(main, R.id.action_dynamic_folder, "Plans");
        drawer(main, R.id.action_folder_edit, null);
        clickItem(1);
        clickButton(dialog(), OK);
        // Deleting a folder removes it from the store, sends its notes to the trash (folder " ")
        // and goes back to "My notes".
        assertEquals("Work", store("folders").getString("folders", null));
        assertEquals(" ", field(idea, 1));
        assertEquals("My notes", main.getTitle().toString());
    }

    @Test
    public void trashDeletesForGoodAndEmptiesWithUndo() {
        // Each note gets a reminder a year ahead so it has a live alarm, which shows whether
        // deletion from the trash also cancels it.
        String first = writeNote("", "first", editor -> {
            editor.showReminderDialog();
            editor.onDateSet(null, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        });
        String second = writeNote("", "second", editor -> {
            editor.showReminderDialog();
            editor.onDateSet(null, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 2);
        });
        MainActivity main = startMain();
        longPress(main, 0);
        clickItem(3);
        longPress(main, 0);
        clickItem(3);
        assertEquals(Collections.emptyList(), rows(main));
        drawer(main, R.id.action_trash, null);
        assertEquals("Trash", main.getTitle().toString());
        longPress(main, rows(main).indexOf("first"));
        // Deleting inside Trash is for good: vault text, index entry and that note's alarm go,
        // leaving one alarm.
        clickItem(3);
        assertNull(store("vault").getString("_" + first, null));
        assertNull(NotepadActivity.findIndexEntry(first, app));
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertEquals(Arrays.asList("second"), rows(main));

        // In Trash the add button empties it: the remaining note's text and alarm go, and the undo
        // chip appears.
        main.findViewById(R.id.fab).performClick();
        idle();
        View chip = main.findViewById(R.id.recycleChip);
        assertEquals(View.VISIBLE, chip.getVisibility());
        assertNull(store("vault").getString("_" + second, null));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        // The undo chip brings back the text and the alarm of the emptied note.
        chip.performClick();
        assertEquals(Arrays.asList("second"), rows(main));
        assertEquals("second", store("vault").getString("_" + second, null));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void themeButtonAndNightModeRestyleTheScreen() {
        MainActivity main = startMain();
        int before = primaryColor(main);
        drawer(main, R.id.action_theme, null);
        // Button c1a stores AppTheme_t1 as the theme and restyles the open screen, so the theme's
        // primary colour changes.
        dialog().findViewById(R.id.c1a).performClick();
        idle();
        assertEquals(R.style.AppTheme_t1, store("settings").getInt("theme", 0));
        assertNotEquals(before, primaryColor(main));

        drawer(main, R.id.action_theme, null);
        Switch night = dialog().findViewById(R.id.switch1);
        assertFalse(night.isChecked());
        // The night switch in the theme dialog and the night menu item toggle the same theme_dark
        // setting, and the list background follows it.
        night.performClick();
        idle();
        assertTrue(store("settings").getBoolean("theme_dark", false));
        assertEquals(main.getColor(R.color.darkThemeBlackReplacer), listBackground(main));
        shadowOf(main).clickMenuItem(R.id.action_night);
        idle();
        assertFalse(store("settings").getBoolean("theme_dark", true));
        assertEquals(Color.WHITE, listBackground(main));
        shadowOf(main).clickMenuItem(R.id.action_night);
        idle();
        assertEquals(main.getColor(R.color.darkThemeBlackReplacer), listBackground(main));
    }

    @Test
    public void rateDialogOpensStoreOnFiveStarsAndSendsLowerFeedback() throws Exception {
        Intent rating = new Intent(app, MainActivity.class).putExtra("openRating", true);
        MainActivity main = start(MainActivity.class, rating);
        // imageButton15 is the five-star choice, which opens the app's store page rather than a
        // feedback form.
        dialog().findViewById(R.id.imageButton15).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.fennedex.fastnotepad", store.getDataString());

        StatsServer server = new StatsServer(0, Files.createTempFile("stats", ".log"));
        try {
            // Feedback goes to the statsServer URL in settings, here aimed at a server in this
            // test.
            store("settings").edit().putString("statsServer", "http://127.0.0.1:" + server.port() + "/stats").apply();
            start(MainActivity.class, rating);
            AlertDialog rate = dialog();
            // A lower rating shows the letUsSend form; its text is sent with the rating, as "2*
            // too slow" shows.
            rate.findViewById(R.id.imageButton12).performClick();
            View send = rate.findViewById(R.id.letUsSend);
            assertEquals(View.VISIBLE, send.getVisibility());
            ((EditText) rate.findViewById(R.id.editText2)).setText("too slow");
            find(send, Button.class).performClick();
            Map<String, String> feedback = null;
            // Sending happens off the main thread, so this polls for up to 50 tries of 100 ms,
            // reading a copy of the received list while the server may still be adding to it.
            for (int i = 0; i < 50 && feedback == null; i++) {
                Thread.sleep(100);
                for (Map<String, String> post : new ArrayList<>(server.received())) {
                    if ("feedback".equals(post.get("type"))) feedback = post;
                }
            }
            assertNotNull(feedback);
            assertEquals("2*  too slow", feedback.get("text"));
            assertEquals(store("settings").getString("uid", null), feedback.get("uid"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void settingsFromDrawerAndBackAndMenuKeys() {
        MainActivity main = startMain();
        drawer(main, R.id.action_settings, null);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening settings from the drawer also closes the drawer.
        assertFalse(drawerOpen(main));
        menuKey(main);
        assertTrue(drawerOpen(main));
        menuKey(main);
        assertFalse(drawerOpen(main));

        menuKey(main);
        main.onBackPressed();
        idle();
        // Back first closes an open drawer; with preference_backFolders on, back on the list opens
        // the drawer instead of leaving.
        assertFalse(drawerOpen(main));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("preference_backFolders", true).apply();
        main.onBackPressed();
        idle();
        assertTrue(drawerOpen(main));
        assertFalse(main.isFinishing());
        prefs.edit().putBoolean("preference_backFolders", false).apply();
        main.onBackPressed();
        idle();
        // With the setting off, the first back closes the drawer left open above and the second
        // finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
