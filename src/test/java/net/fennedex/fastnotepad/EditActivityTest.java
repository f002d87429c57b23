/*
 * Drives the note editor through its menu items, Ctrl key shortcuts, dialogs and lifecycle, and
 * checks what ends up in storage. Helpers open the editor with an Intent and flush queued work,
 * send Ctrl key presses, and read a note's index entry (an array of fields) and its text in the
 * vault store under "_" plus the id. Saving happens when the activity pauses or on Ctrl+S, so most
 * tests edit, trigger one of these and then read the stores. Other tests cover sharing, deleting
 * into the trash, colour and folder choice, reminders and their alarm and notification, links,
 * text size and scroll position.
 */
package net.fennedex.fastnotepad;

import static net.fennedex.fastnotepad.TestSupport.idle;
import static net.fennedex.fastnotepad.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent intent() {
        return new Intent(app, EditActivity.class);
    }

    private ActivityController<EditActivity> open(Intent intent) {
        // setup() runs create, start and resume; idle() then runs work the editor posted, so its
        // views and menu are ready when the helper returns.
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, intent).setup();
        idle();
        return editor;
    }

    private static EditText text(EditActivity editor) {
        return editor.findViewById(R.id.editText);
    }

    private static void menu(EditActivity editor, int id) {
        shadowOf(editor).clickMenuItem(id);
        idle();
    }

    private static void ctrl(EditActivity editor, int key, int meta) {
        // Builds a key-down event with Ctrl held plus any extra meta flags and hands it straight
        // to the editor's onKeyDown, skipping view focus.
        editor.onKeyDown(key, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0, KeyEvent.META_CTRL_ON | meta));
        idle();
    }

    private String[] entry(String id) {
        return NotepadActivity.findIndexEntry(id, app);
    }

    /**
     * Note text lives in the vault store under "_" plus the note id; null means nothing is stored
     * for that note.
     */
    private String vault(String id) {
        return app.getSharedPreferences("net.fennedex.fastnotepad.vault", 0).getString("_" + id, null);
    }

    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    @Test
    public void leavingSavesAndReopeningShowsTheNote() throws Exception {
        ActivityController<EditActivity> editor = open(intent().putExtra("folder", "Work"));
        String id = editor.get().noteId;
        text(editor.get()).setText("Hello world");
        // Pausing is what saves: the text goes to the vault, and the index entry gets the folder
        // from the "folder" extra in field 1 and the text in field 9.
        editor.pause();
        assertEquals("Hello world", vault(id));
        String[] saved = entry(id);
        assertEquals("Work", saved[1]);
        assertEquals("Hello world", saved[9]);
        editor.stop().destroy();

        // Pausing more than a second before reopening gives any time value in the entry a chance
        // to change, so the field 3 check below would catch a rewrite caused by just viewing the
        // note.
        Thread.sleep(1100);
        ActivityController<EditActivity> again = open(intent().putExtra("id", id));
        assertEquals("Hello world", text(again.get()).getText().toString());
        again.pause().stop().destroy();
        // Reopening and leaving with no edits must keep field 3 as the first save wrote it.
        assertEquals(saved[3], entry(id)[3]);
    }

    @Test
    public void undoAndRedoByMenuAndKeys() {
        EditActivity editor = open(intent()).get();
        text(editor).append("abc");
        // Undo and redo through the menu and through Ctrl+Z and Ctrl+Shift+Z act on one shared
        // history: after "abc" is undone, a second Ctrl+Z finds nothing left and shows the toast
        // instead of changing the text.
        menu(editor, R.id.action_undo);
        assertEquals("", text(editor).getText().toString());
        ctrl(editor, KeyEvent.KEYCODE_Z, 0);
        assertEquals("Nothing to undo", toast());
        menu(editor, R.id.action_redo);
        assertEquals("abc", text(editor).getText().toString());
        ctrl(editor, KeyEvent.KEYCODE_Z, 0);
        assertEquals("", text(editor).getText().toString());
        ctrl(editor, KeyEvent.KEYCODE_Z, KeyEvent.META_SHIFT_ON);
        assertEquals("abc", text(editor).getText().toString());
    }

    @Test
    public void jumpToEndAndStart() {
        EditActivity editor = open(intent().putExtra("text", "one\ntwo")).get();
        menu(editor, R.id.action_down);
        // "one\ntwo" has 7 characters, so jumping to the end puts the cursor at index 7, and
        // jumping up puts it back at 0.
        assertEquals(7, text(editor).getSelectionStart());
        menu(editor, R.id.action_up);
        assertEquals(0, text(editor).getSelectionStart());
    }

    // Ctrl+S saves at once; the star toggles by menu, Ctrl+B and Ctrl+D; closing drops later edits.
    @Test
    public void starSaveAndCloseWithoutSaving() {
        ActivityController<EditActivity> controller = open(intent());
        EditActivity editor = controller.get();
        text(editor).setText("kept");
        ctrl(editor, KeyEvent.KEYCODE_S, 0);
        assertEquals("Saved", toast());
        // Field 7 holds the star as "1" or empty. Each toggle is followed by Ctrl+S because the
        // entry only changes when the note is saved.
        assertEquals("", entry(editor.noteId)[7]);
        menu(editor, R.id.action_star);
        ctrl(editor, KeyEvent.KEYCODE_S, 0);
        assertEquals("1", entry(editor.noteId)[7]);
        ctrl(editor, KeyEvent.KEYCODE_B, 0);
        ctrl(editor, KeyEvent.KEYCODE_S, 0);
        assertEquals("", entry(editor.noteId)[7]);
        ctrl(editor, KeyEvent.KEYCODE_D, 0);
        ctrl(editor, KeyEvent.KEYCODE_S, 0);
        assertEquals("1", entry(editor.noteId)[7]);

        text(editor).setText("dropped");
        // Close finishes the editor without saving, so "dropped" is lost and the vault still holds
        // the text saved with Ctrl+S even after the full teardown.
        menu(editor, R.id.action_close);
        assertTrue(editor.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("kept", vault(editor.noteId));
    }

    @Test
    public void shareThenDelete() {
        EditActivity editor = open(intent()).get();
        text(editor).setText("to share");
        menu(editor, R.id.action_share);
        // Share must start a chooser wrapping a plain-text ACTION_SEND with the current text in
        // EXTRA_TEXT.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("to share", send.getStringExtra(Intent.EXTRA_TEXT));

        menu(editor, R.id.action_delete);
        // Delete moves the note to the trash: folder field 1 becomes a single space while the
        // vault keeps the text, and the editor finishes.
        assertEquals(" ", entry(editor.noteId)[1]);
        assertEquals("to share", vault(editor.noteId));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void pickedColourIsSaved() {
        ActivityController<EditActivity> controller = open(intent());
        EditActivity editor = controller.get();
        text(editor).setText("coloured");
        menu(editor, R.id.action_color);
        // The colour dialog's grid has one cell per entry of the color_choices array; position 1
        // must hold the value checked here.
        GridView grid = TestSupport.find(TestSupport.dialog(), GridView.class);
        int[] choices = app.getResources().getIntArray(R.array.color_choices);
        assertEquals(choices.length, grid.getAdapter().getCount());
        assertEquals(0xFFFFF9C4, (int) (Integer) grid.getAdapter().getItem(1));
        // Tapping position 1 picks that colour and closes the dialog; the pause then writes it as
        // "#FFFFF9C4" to field 5 and leaves a colour with non-zero alpha in field 2.
        grid.performItemClick(null, 1, 1);
        idle();
        assertFalse(TestSupport.dialog().isShowing());
        controller.pause();
        String[] saved = entry(editor.noteId);
        assertEquals("#FFFFF9C4", saved[5]);
        assertTrue(Color.alpha(Color.parseColor(saved[2])) > 0);
    }

    /**
     * Reads the Save-to-folder item on the editor's own toolbar menu, which is shown only when at
     * least one user folder exists.
     */
    private static boolean folderItem(EditActivity editor) {
        return ((android.widget.Toolbar) editor.findViewById(R.id.toolbar2)).getMenu().findItem(R.id.action_saveFolder).isVisible();
    }

    @Test
    public void moveToFolder() {
        EditActivity editor = open(intent()).get();
        assertFalse(folderItem(editor));
        app.getSharedPreferences("net.fennedex.fastnotepad.folders", 0).edit().putString("folders", "Work").commit();
        // The menu is rebuilt only on invalidateOptionsMenu, so the folder written just above
        // shows up only after this call.
        editor.invalidateOptionsMenu();
        idle();
        assertTrue(folderItem(editor));
        text(editor).setText("moving");
        ctrl(editor, KeyEvent.KEYCODE_S, 0);
        menu(editor, R.id.action_saveFolder);
        // In the folder list that opens, position 1 is "Work"; the choice moves the note,
        // rewriting index field 1, and confirms it with a toast.
        TestSupport.clickItem(1);
        assertEquals("Work", entry(editor.noteId)[1]);
        assertEquals("Saved to Work", toast());
    }

    /**
     * Taps a date or time chip, finds the picker fragment under the tag given by that string
     * resource, sets two days from now or 10:30 in it, and confirms with the positive button.
     */
    private void pick(EditActivity editor, int chip, int tag) {
        editor.findViewById(chip).performClick();
        idle();
        DialogFragment picker = (DialogFragment) editor.getFragmentManager().findFragmentByTag(editor.getString(tag));
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // One helper serves both chips: which kind of dialog is open decides whether a date or a
        // time is set.
        if (dialog instanceof android.app.DatePickerDialog) {
            ((android.app.DatePickerDialog) dialog).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        } else {
            ((android.app.TimePickerDialog) dialog).updateTime(10, 30);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void reminderFiresNotificationAndCanBeDisabled() throws Exception {
        ActivityController<EditActivity> controller = open(intent());
        EditActivity editor = controller.get();
        String id = editor.noteId;
        text(editor).setText("call back");
        menu(editor, R.id.action_reminder);
        // The reminder menu item shows the reminder panel with its date and time chips.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.reminder).getVisibility());
        pick(editor, R.id.date, R.string.date);
        pick(editor, R.id.time, R.string.time);
        controller.pause().stop().destroy();

        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 2);
        expected.set(Calendar.HOUR_OF_DAY, 10);
        expected.set(Calendar.MINUTE, 30);
        // The reminder comes back from the index as a Double, so it is turned into a long before
        // comparing.
        Object stored = NotepadActivity.parseReminderMap(entry(id)).get("reminder");
        assertTrue(stored instanceof Double);
        long time = ((Double) stored).longValue();
        // Only whole minutes are compared, since the seconds of the stored time come from when the
        // test ran; for example 10:30:42 and 10:30:00 both fall in the same minute.
        assertEquals(expected.getTimeInMillis() / 60000, time / 60000);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must be set for exactly the stored reminder time.
        assertEquals(time, alarm.getTriggerAtMs());

        // Sending the alarm's PendingIntent stands for the alarm going off; after idle the
        // reminder notification shows the note text.
        alarm.operation.send();
        idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("call back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the editor on this note with fromReminder set.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EditActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("id"));
        assertTrue(open.getBooleanExtra("fromReminder", false));

        ActivityController<EditActivity> again = open(intent().putExtra("id", id));
        ViewGroup panel = again.get().findViewById(R.id.reminder);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A date a year ahead on today's day of the month must move the date label off the "today"
        // text.
        again.get().onDateSet(null, expected.get(Calendar.YEAR) + 1, expected.get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertNotEquals(app.getString(R.string.today), ((TextView) again.get().findViewById(R.id.date)).getText().toString());
        // The panel's last child turns the reminder off; on pause the alarm is cancelled and the
        // stored reminder becomes 0.0.
        panel.getChildAt(panel.getChildCount() - 1).performClick();
        again.pause();
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0.0, NotepadActivity.parseReminderMap(entry(id)).get("reminder"));
    }

    @Test
    public void textSharedInIsSaved() {
        // Text shared from another app with ACTION_SEND becomes the content of a new note and is
        // saved on pause like typed text.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, EditActivity.class).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "from elsewhere");
        ActivityController<EditActivity> controller = open(share);
        assertEquals("from elsewhere", text(controller.get()).getText().toString());
        controller.pause();
        assertEquals("from elsewhere", vault(controller.get().noteId));
    }

    @Test
    public void linksAreActiveUnlessTurnedOff() {
        EditText linked = text(open(intent().putExtra("text", "see https://example.com")).get());
        // Links are on by default: the URL gets one URLSpan and the field gets LinkMovementMethod
        // so a tap opens it; turning preference_activelinks off removes both.
        URLSpan[] spans = ((Spanned) linked.getText()).getSpans(0, linked.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals("https://example.com", spans[0].getURL());
        assertTrue(linked.getMovementMethod() instanceof LinkMovementMethod);

        prefs().putBoolean("preference_activelinks", false).commit();
        EditText plain = text(open(intent().putExtra("text", "see https://example.com")).get());
        assertEquals(0, ((Spanned) plain.getText()).getSpans(0, plain.length(), URLSpan.class).length);
        assertFalse(plain.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void textSizeAndScrollToEnd() {
        // The text size preference is in sp; pref_scroll "2" makes the editor open scrolled to the
        // end.
        prefs().putString("preference_text_size_editor", "30").putString("pref_scroll", "2").commit();
        // 300 lines make the content taller than the screen, so the scroll to the end is a
        // positive offset.
        EditActivity editor = open(intent().putExtra("text", "line\n".repeat(300) + "end")).get();
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, app.getResources().getDisplayMetrics());
        assertEquals(30 * sp, text(editor).getTextSize(), 0.01);
        ScrollView scroll = editor.findViewById(R.id.scrollv);
        assertTrue(scroll.getScrollY() > 0);
        // The end of the scroll range is the content's height minus the ScrollView's own height.
        assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scroll.getScrollY());

        prefs().putString("preference_text_size_editor", "900").commit();
        // An editor size of 900 is clamped, here to 500 sp.
        assertEquals(500 * sp, text(open(intent()).get()).getTextSize(), 0.01);
    }
}
