/*
 * Finds the device maker from Build.MANUFACTURER. It opens a screen where the app can be allowed
 * to start by itself: an explicit component of the maker's security app, or the app's details page
 * when that component is not installed.
 */
package net.fennedex.fastnotepad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

// makers' own battery rules stop reminders unless the app may start by itself
class DeviceUtils {
    static boolean isMiuiDevice(Context context) {
        // The case-insensitive compare means "Xiaomi" and "XIAOMI" both match.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Opens the maker's autostart screen, or the app's details screen where there is none.
     */
    static void openAutostartSettings(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        // resolveActivity gives null when no installed activity matches the component.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        // NEW_TASK lets any Context, not only an activity, start the screen.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
