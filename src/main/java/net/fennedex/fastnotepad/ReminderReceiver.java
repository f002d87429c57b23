/*
 * Shows a note's reminder notification when a broadcast carrying the note's id arrives; the note's
 * index entry supplies field 9 and the reminder time from its reminder map.
 */
package net.fennedex.fastnotepad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// reminder receiver which gets triggered for a note at moments specified by user
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotepadActivity.debugLog("reminder onr!", context);
            String noteId = intent.getStringExtra("id");
            // No id means no notification.
            if (noteId == null || noteId.isEmpty()) {
                return;
            }
            String[] entry = NotepadActivity.findIndexEntry(noteId, context);
            // The map holds the time as a Double, truncated here to long.
            long reminder = (long) ((Double) NotepadActivity.parseReminderMap(entry).get("reminder")).doubleValue();
            NotepadActivity.showReminderNotification(context, noteId, entry[9], reminder);
        } catch (Throwable t) {
            NotepadActivity.showToastMessage("" + t, context);
        }
    }
}
