/*
 * Runs the same backup flow as ExpActivity on the same layout. The two button methods open
 * document pickers with request codes 1230 (create) and 1231 (open). onActivityResult passes the
 * chosen Uri to exportBackup or importBackup and then offers to share a successful export. Unlike
 * ExpActivity, any exception in the result handling is shown to the user as a toast with the
 * exception text instead of being passed to logAndReport.
 */
package net.fennedex.fastnotepad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public class SyncActivity extends NotepadActivity {
    public void exportPreferencesDialog(View view) {
        showLongToastMessage(getResourceString(R.string.exportInfo));
        // The suggested file name is the prefix plus getIsoDate(), which the user can edit in the
        // picker.
        String fileName = "FastNotepad_" + getIsoDate();
        Intent exportIntent = new Intent();
        exportIntent.setType("*/*");
        exportIntent.putExtra(Intent.EXTRA_TITLE, fileName);
        exportIntent.setAction(Intent.ACTION_CREATE_DOCUMENT);
        exportIntent = Intent.createChooser(exportIntent,
                getResourceString(R.string.exportInfo));
        // Request code 1230 routes the created document to the export branch below.
        startActivityForResult(exportIntent, 1230);
    }

    public void importPreferencesDialog(View view) {
        showLongToastMessage(getResourceString(R.string.importFileDialog));
        Intent importIntent = new Intent();
        importIntent.setType("*/*");
        importIntent.setAction(Intent.ACTION_GET_CONTENT);
        importIntent =  Intent.createChooser(importIntent,
                getResourceString(R.string.importFileDialog));
        // Request code 1231 routes the opened file to the import branch below.
        startActivityForResult(importIntent, 1231);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only a RESULT_OK from the matching picker runs a branch; a cancelled picker does
            // nothing.
            if (requestCode == 1230 && resultCode == RESULT_OK) {
                Uri uri = data.getData();

                try {
                    // The persistable write grant is best effort; if the provider refuses, the
                    // export still runs on the temporary grant.
                    getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Throwable t) {
                    // persistable permission is optional, ignore when it can't be taken
                }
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
                // The share Intent carries the same Uri as EXTRA_STREAM and a subject of the app
                // name plus the formatted date and time.
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                // Reached only when exportBackup succeeded.
                startActivity (Intent.createChooser(emailIntent, getResourceString(R.string.send)));
            }
            if (requestCode == 1231 && resultCode == RESULT_OK) {
                Uri uri = data.getData();

                try {
                    // Read access is kept persistently when possible; failing to take it does not
                    // stop the import.
                    getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Throwable t) {
                    // persistable permission is optional, ignore when it can't be taken
                }
                if (importBackup(uri)) {
                    showBottomToastMessage(getResourceString(R.string.success));
                } else {
                    showLongToastMessage(getResourceString(R.string.error));
                }
            }
        } catch (Throwable t) {
            // A null data Intent or any other failure ends here, and the exception's text is shown
            // to the user.
            showBottomToastMessage("" + t);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.settings", MODE_PRIVATE);
            // Theme id 0 means none saved and falls back to AppTheme_t6; the theme is set before
            // setContentView inflates the layout.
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
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
