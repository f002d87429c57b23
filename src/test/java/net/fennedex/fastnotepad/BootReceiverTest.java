/*
 * Checks that a boot broadcast puts back what a restart loses: the reminder alarm of a saved note
 * and the notification service. A note is written with the editor's reminder menu item, its stored
 * reminder time is read from the index, and the alarm the editor set is taken off the shadow alarm
 * manager to stand for the reboot. After the boot broadcast the alarm must be back at the same
 * time, aimed at the reminder receiver for that note, with notifications switched on and the
 * service started.
 */
package net.fennedex.fastnotepad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Test
    public void bootRestoresReminderAlarmAndStatusNotification() {
        Application app = RuntimeEnvironment.getApplication();
        String id = TestSupport.writeNote("", "call Bob", editor -> shadowOf(editor).clickMenuItem(R.id.action_reminder));
        // The index entry holds the reminder in a parsed map under "reminder"; Number is used
        // because the stored number type isn't fixed here.
        long at = ((Number) NotepadActivity.parseReminderMap(NotepadActivity.findIndexEntry(id, app)).get("reminder")).longValue();
        assertTrue(at > System.currentTimeMillis());
        // the boot takes the editor's alarm away
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // getNextScheduledAlarm removes the alarm it returns, so the following peek finding
        // nothing proves there was only one alarm.
        assertEquals(at, alarms.getNextScheduledAlarm().triggerAtTime);
        assertNull(alarms.peekNextScheduledAlarm());
        // Forgets services started while writing the note, so the check at the end sees only the
        // service the boot started.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime);
        // The PendingIntent's saved Intent shows where the alarm leads: the receiver class plus
        // the note's id in the "id" extra.
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fires.getComponent().getClassName());
        assertEquals(id, fires.getStringExtra("id"));
        // The boot must also leave notifsEnabled set to 1 in the settings store.
        assertEquals(1, app.getSharedPreferences("net.fennedex.fastnotepad.settings", 0).getInt("notifsEnabled", 0));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
