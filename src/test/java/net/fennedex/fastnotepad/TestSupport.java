/*
 * Gives the Robolectric tests user-level actions: starting activities, writing a note through
 * EditActivity, typing into and tapping dialogs, and reading list rows, toasts and log lines. Each
 * action that can post work to the main looper ends with idle(), so a test can read the newest
 * dialog, toast or row straight after the call.
 */
package net.fennedex.fastnotepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * What the tests do as a user: start screens, type, tap, and read dialogs, lists and toasts.
 */
class TestSupport {
    static void idle() {
        // Advances the main looper's clock by 500 ms, running all work posted for that span,
        // delayed work included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before posted work runs.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity startMain() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Opens the editor in a folder, types the text and leaves, as the Back key does. Returns the note's id.
     */
    static String writeNote(String folder, String text) {
        return writeNote(folder, text, editor -> { });
    }

    /**
     * The same, doing more in the editor after typing, before leaving.
     */
    static String writeNote(String folder, String text, Consumer<EditActivity> more) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("folder", folder);
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, intent).setup();
        idle();
        ((EditText) editor.get().findViewById(R.id.editText)).setText(text);
        more.accept(editor.get());
        // The editor is ended with the full pause, stop and destroy sequence, and noteId is read
        // only afterwards, so it reflects whatever those callbacks set.
        editor.pause().stop().destroy();
        return editor.get().noteId;
    }

    /**
     * The rows' previews as the list shows them.
     */
    static List<String> rows(MainActivity main) {
        idle();
        ListView list = main.findViewById(R.id.ListView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so rows are read
            // whether or not they fit the laid-out area.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text1)).getText().toString());
        }
        return rows;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    static void clickItem(int position) {
        ListView list = dialog().getListView();
        // Passes the position as the id too. With the AlertDialog stub, the list is null unless
        // the dialog was built with items or an adapter.
        list.performItemClick(null, position, position);
        idle();
    }

    /**
     * The first view of the type in the dialog.
     */
    static <T extends View> T find(Dialog dialog, Class<T> type) {
        return find(dialog.getWindow().getDecorView(), type);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first, checking the view itself before its children, so the first match
        // in tree order wins; returns null when none matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void type(Dialog dialog, String text) {
        // Throws NullPointerException when the dialog holds no EditText.
        find(dialog, EditText.class).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Whether any line written to the log so far holds the text.
     */
    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && log.msg.contains(text));
    }
}
