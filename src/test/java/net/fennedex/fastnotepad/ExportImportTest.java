/*
 * Checks the backup round trip on the export screen and that the sync screen exports the same
 * backup. The pick helper taps the export or import button, checks the picker Intent, answers it
 * with a temporary file as if the user chose it, and returns whatever the screen starts next. One
 * test exports, wipes the index, folders and vault stores, imports, and checks the main list;
 * another compares two exports byte for byte.
 */
package net.fennedex.fastnotepad;

import static net.fennedex.fastnotepad.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();

    // taps button 1 (export) or 2 (import), checks the picker's action and answers it with the file
    static Intent pick(Activity screen, int button, String action, File file) {
        ((ViewGroup) screen.findViewById(R.id.toolbar3).getParent()).getChildAt(button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(action, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // Hands the screen a result carrying a file URI, as the system picker would; idle() then
        // lets the export or import finish.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        // After an export this is the share chooser; after an import nothing need be started and
        // the value isn't used.
        return shadowOf(screen).getNextStartedActivity();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void exportSendsBackupThatImportRestores() throws Exception {
        writeNote("Work", "keep me");
        app.getSharedPreferences("net.fennedex.fastnotepad.folders", 0).edit().putString("folders", "Work").commit();
        ExpActivity exp = start(ExpActivity.class, new Intent(app, ExpActivity.class));
        File backup = tmp.newFile();
        Intent share = pick(exp, 1, Intent.ACTION_CREATE_DOCUMENT, backup);
        assertTrue(read(backup).contains("keep me"));
        assertEquals(app.getString(R.string.success), toast());
        // After writing the file, export starts a share chooser whose ACTION_SEND carries the same
        // file URI as EXTRA_STREAM.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(backup), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Clearing all three stores leaves import as the only source of the folder and the note
        // checked next.
        for (String store : new String[]{"index", "folders", "vault"}) {
            app.getSharedPreferences("net.fennedex.fastnotepad." + store, 0).edit().clear().commit();
        }
        pick(exp, 2, Intent.ACTION_GET_CONTENT, backup);
        assertEquals(app.getString(R.string.success), toast());
        MainActivity main = startMain();
        assertEquals(Arrays.asList("Work"), Arrays.asList(main.getFolders()));
        main.loadNotes("Work", false);
        assertEquals(Arrays.asList("keep me"), rows(main));

        // the rule "backup of an unreadable file": anything else is refused with the error toast
        File other = tmp.newFile();
        Files.write(other.toPath(), "shopping list".getBytes());
        // A file that isn't a backup is refused with the error toast.
        pick(exp, 2, Intent.ACTION_GET_CONTENT, other);
        assertEquals(app.getString(R.string.error), toast());
    }

    @Test
    public void syncScreenExportsTheSameBackup() throws Exception {
        writeNote("", "keep me");
        File fromExp = tmp.newFile();
        File fromSync = tmp.newFile();
        pick(start(ExpActivity.class, new Intent(app, ExpActivity.class)), 1, Intent.ACTION_CREATE_DOCUMENT, fromExp);
        pick(start(SyncActivity.class, new Intent(app, SyncActivity.class)), 1, Intent.ACTION_CREATE_DOCUMENT, fromSync);
        assertTrue(read(fromSync).contains("keep me"));
        // Both screens must write identical content for the same notes.
        assertEquals(read(fromExp), read(fromSync));
    }
}
