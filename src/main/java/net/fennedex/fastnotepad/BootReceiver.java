/*
 * Ignores the intent's action. Passing true turns the notification setting on if notifMeddledWith
 * was never set, and then every note's alarm is set again from the index.
 */
package net.fennedex.fastnotepad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// after a boot, and at the first-run alarm set by MainActivity: restores the status
// notification and the reminders' alarms
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the alarms are set, and the two calls share no state.
        NotepadActivity.refreshNotifications(context, true);
        NotepadActivity.rescheduleAllReminders(context);
    }
}
