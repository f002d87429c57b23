package net.fennedex.fastnotepad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

// service which updates the status notification at least once every three hours
public class MyService extends Service {
    Context serviceContext = this;
    Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            timer = new Timer();
            // Errors are caught inside run because an uncaught exception ends the Timer thread and
            // cancels every later run.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // The first run happens at once (delay 0), then every 10800000 ms, which
                        // is 3 hours.
                        NotepadActivity.updateStatusNotification(serviceContext, false);
                    } catch (Throwable t) {
                        NotepadActivity.logException(t, 103, serviceContext);
                    }
                }
            };

            // execute task every 3 hours
            timer.scheduleAtFixedRate(task, 0, 10800000);
        } catch (Throwable t) {
            NotepadActivity.logException(t, 102, serviceContext);
        }
    }

    @Override
    public void onDestroy() {
        // A stopped service's timer would otherwise keep running beside the next one's.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and starts a new timer.
        super.onStartCommand(intent, flags, startId);

        // just restart
        return START_STICKY;
    }
}
