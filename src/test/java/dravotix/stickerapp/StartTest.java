/*
 * Checks the path from the splash screen to the main screen. A splash that is paused, stopped and
 * destroyed at once must never finish. A normal splash records the display resolution as
 * digits*digits and the locale as en, then finishes by itself and starts WXEntryActivity. The main
 * screen must then have its drawer, navigation view, Cards action bar title and a StickersFragment
 * in the fragment container.
 */
package dravotix.stickerapp;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import dravotix.stickerapp.activity.SplashActivity;
import dravotix.stickerapp.fragment.main.StickersFragment;
import dravotix.stickerapp.storage.UserContext;
import dravotix.stickerapp.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void splashRecordsTheScreenAndOpensTheMainScreen() throws Exception {
        // A splash the user leaves at once opens nothing later.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.pause().stop().destroy();

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(UserContext.display_resolution.matches("\\d+\\*\\d+"));
        assertEquals("en", UserContext.locale);

        // The first splash is checked only after the second has finished, so its timer has had the
        // same time to fire and must not have finished it.
        waitFor("the splash to leave", () -> splash.isFinishing());
        assertFalse(left.get().isFinishing());
        WXEntryActivity main = started(splash, WXEntryActivity.class);
        idle();

        assertNotNull(main.findViewById(R.id.drawer_layout));
        assertTrue(main.findViewById(R.id.nav_view) instanceof NavigationView);
        assertEquals("Cards", ((TextView) main.findViewById(R.id.buttonActionBar)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof StickersFragment);
    }
}
