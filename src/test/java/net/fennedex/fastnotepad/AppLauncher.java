/*
 * Starts the app the way a device's home screen does, prints the first screen, and saves a picture
 * of it. It reads the launcher activity from the package's launch intent and drives that activity
 * through setup with Robolectric. It then lets queued main-thread work run, prints the title, the
 * note count and each laid-out row's two text lines, and draws the window's decor view into a
 * bitmap written as a PNG.
 */
package net.fennedex.fastnotepad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (not part of the test run): does what a device does when the app's icon is tapped,
 * then prints the first screen and saves a picture of it as target/main-screen.png.
 * Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent's component names the launcher activity by class name; the cast to an
        // Activity subclass is unchecked, which is why the method suppresses that warning.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist and the
        // list is filled before anything is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted to the main looper, up to one second of simulated time, so posted
        // updates to the list show before it is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        System.out.println("Screen: " + activity.getTitle());
        ListView list = activity.findViewById(R.id.ListView);
        System.out.println("Notes: " + list.getCount());
        // getChildCount counts only the rows that were laid out, so with more notes than fit on
        // screen fewer rows print than the "Notes" count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.text1)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.text2)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; the class-level native graphics mode
        // makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist,
        // as it does under a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }
}
