/*
 * Lets the user back up notes to a file and restore them from one, through the system document
 * pickers. Each button method opens a chooser with its own request code, 1230 for export and 1231
 * for import. onActivityResult matches on that code and passes the picked Uri to exportBackup or
 * importBackup from NotepadActivity. After a successful export it also opens a share chooser that
 * attaches the same Uri.
 */
package net.fennedex.fastnotepad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

// activity which allows user to export notes to a backup file and to import notes from such a file
public class ExpActivity extends NotepadActivity {
    public void exportPreferencesDialog(View view) {
        showLongToastMessage(getResourceString(R.string.exportInfo));
        // The suggested file name is the prefix plus getIsoDate(); ACTION_CREATE_DOCUMENT shows it
        // as an editable title in the picker.
        String fileName = "FastNotepad_" + getIsoDate();
        Intent exportIntent = new Intent();
        exportIntent.setType("*/*");
        exportIntent.putExtra(Intent.EXTRA_TITLE, fileName);
        exportIntent.setAction(Intent.ACTION_CREATE_DOCUMENT);
        exportIntent = Intent.createChooser(exportIntent,
                getResourceString(R.string.exportInfo));
        // 1230 must match the export branch in onActivityResult.
        startActivityForResult(exportIntent, 1230);
    }

    public void importPreferencesDialog(View view) {
        showLongToastMessage(getResourceString(R.string.importFileDialog));

        Intent importIntent = new Intent();
        importIntent.setType("*/*");
        importIntent.setAction(Intent.ACTION_GET_CONTENT);
        importIntent = Intent.createChooser(importIntent,
                getResourceString(R.string.importFileDialog));
        // 1231 must match the import branch in onActivityResult.
        startActivityForResult(importIntent, 1231);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both branches require RESULT_OK, so a cancelled picker leaves everything unchanged.
            if (requestCode == 1230 && resultCode == RESULT_OK) {
                Uri uri = data.getData();

                try {
                    // A persistable grant keeps write access to the Uri after this result;
                    // providers that don't support it throw, and the export still proceeds.
                    getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Throwable t) {
                    // persistable permission is optional, ignore when it can't be taken
                }
                // The share chooser further down opens only when the export succeeded.
                if (exportBackup(uri)) {
                    showBottomToastMessage(getResourceString(R.string.success));
                } else {
                    showLongToastMessage(getResourceString(R.string.error));
                    return;
                }

                // allow user to quickly send this file somewhere
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("*/*");
                String emailSubject = getResourceString(R.string.app_name) + " " + getFormattedDateTime();
                // The stream extra attaches the exported Uri itself; the subject is the app name
                // plus the current formatted date and time.
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                startActivity(Intent.createChooser(emailIntent, getResourceString(R.string.send)));
            }
            if (requestCode == 1231 && resultCode == RESULT_OK) {
                Uri uri = data.getData();


                try {
                    getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Throwable t) {
                    // persistable permission is optional, ignore when it can't be taken
                }
                // The boolean from importBackup picks the toast; unlike export, no share step
                // follows.
                if (importBackup(uri)) {
                    showBottomToastMessage(getResourceString(R.string.success));
                } else {
                    showLongToastMessage(getResourceString(R.string.error));
                }
            }
        } catch (Throwable t) {
            // Any failure in either branch, including a result with null data, goes to
            // logAndReport with code 70 instead of crashing.
            logAndReport(t, 70);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.settings", MODE_PRIVATE);
            // The theme id stored under theme in the private settings is applied before
            // setContentView; 0, the default for a missing key, falls back to AppTheme_t6.
            int theme = prefs.getInt("theme", 0);
            if (theme == 0)
                theme = R.style.AppTheme_t6;
            setTheme(theme);
        } catch (Throwable t) {
        }
        setContentView(R.layout.activity_export);
        Toolbar myToolbar = findViewById(R.id.toolbar3);
        a(myToolbar);
        try {
            o().e(true);
            o().d(true);
        } catch (Throwable t) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar's Up button acts like Back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
