/*
 * Walks the app from its launcher activity through each activity it starts on its own and saves a
 * picture of each one. start builds the launcher activity from the launch intent and then polls
 * the current activity's started intents. For each new intent it builds that activity, sends the
 * connectivity broadcast and runs the main looper; screenshot then renders the activity's decor
 * view into a bitmap.
 */
package dravotix.stickerapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric, as a device does it: the launcher activity that the
 * manifest names, its splash timer, then each screen the app opens by itself, and the system's
 * connectivity broadcast. Each screen it reaches is saved as a PNG under target/screens. Run with
 * mvn -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        screenshot(activity);
        // The 10 s deadline is fixed once and is not reset by new screens. Past it, the loop keeps
        // going only while started intents are still waiting. Before it, an empty poll sleeps 100
        // ms and runs the main looper so delayed work such as the splash timer can fire.
        long until = System.currentTimeMillis() + 10_000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null || System.currentTimeMillis() < until) {
            if (next == null) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                continue;
            }
            // Only the newest activity is polled next, so the walk follows one chain of screens.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The broadcast and a looper run happen before the screenshot, so the saved picture
            // shows the screen after those handlers have run.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(activity);
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 1080 by 1920 gives every view its size before draw
        // paints into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The PNG is named after the activity's simple class name, so a screen reached twice
        // overwrites its earlier picture.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> target/screens");
    }
}
