/*
 * Robolectric tests of what surrounds the main screen's content: the first-launch tour, the
 * toolbar's Emojis/Cards switch and its back stack, PIN sign-in against the stub server, logout
 * across restarts, the refused social logins, About and Feedback, the My Dravotix screen, and
 * location plus analytics hits. Signing in needs the connectivity broadcast first, which online
 * sends; signIn then reads the PIN the server recorded and submits it. The drawer header is
 * replaced on sign-in and sign-out, so tests compare header view identity and look for guest or
 * user views. DeviceContext is not reset by freshProcess, so the location test clears it itself.
 */
package dravotix.stickerapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import dravotix.stickerapp.activity.About;
import dravotix.stickerapp.activity.FeatureShow;
import dravotix.stickerapp.activity.FeedbackActivity;
import dravotix.stickerapp.activity.MyDravotixActivity;
import dravotix.stickerapp.context.ServerResponseContext;
import dravotix.stickerapp.context.ServerResponseContextRecommended;
import dravotix.stickerapp.fragment.main.CardsFragment;
import dravotix.stickerapp.fragment.main.StickersFragment;
import dravotix.stickerapp.storage.DeviceContext;
import dravotix.stickerapp.storage.StorageHandler;
import dravotix.stickerapp.storage.UserContext;
import dravotix.stickerapp.widget.gifview.GifViewRound;
import dravotix.stickerapp.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer and what hangs on the main screen's frame: tour, section switch, sign-in, My Dravotix, location. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestSupport {

    /**
     * The Robolectric application, used for system services, preferences, strings and the
     * analytics tracker.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTourShowsOnTheFirstLaunchOnly() throws Exception {
        // Built directly rather than through startMain, so the first_launch preference is not
        // preset and the tour starts.
        WXEntryActivity first = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        idle();
        FeatureShow tour = started(first, FeatureShow.class);
        Button next = tour.findViewById(R.id.btn_next);
        // Two Next taps reach the last page, where the button reads "Done" and a third tap
        // finishes the tour.
        next.performClick();
        next.performClick();
        assertEquals("Done", next.getText().toString());
        next.performClick();
        assertTrue(tour.isFinishing());

        // A second start after the tour must start no activity at all.
        WXEntryActivity later = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        idle();
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void theToolbarButtonSwitchesBetweenEmojisAndCards() throws Exception {
        WXEntryActivity main = startMain().get();
        TextView button = main.findViewById(R.id.buttonActionBar);

        button.performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CardsFragment);
        // On Cards the button names the other section, "Emojis"; back on Stickers it reads
        // "Cards".
        assertEquals("Emojis", button.getText().toString());

        button.performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof StickersFragment);
        assertEquals("Cards", button.getText().toString());

        // Back walks the switches back; the first Stickers section is not one of them.
        main.onBackPressed();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CardsFragment);
        main.onBackPressed();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof StickersFragment);
        // The third back press finds no switch left, so the activity finishes while Stickers stays
        // shown.
        main.onBackPressed();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof StickersFragment);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPhonePinSignsInAndTheDrawerShowsTheUser() throws Exception {
        startServer();
        // The SIM country "us" is what the sign-in turns into the "+1" country code checked below.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("us");
        WXEntryActivity main = startMain().get();

        signIn(main, "5551234567");

        assertEquals("+1", UserContext.country_code);
        assertEquals(app.getString(R.string.user_logged_in_successfully), ShadowToast.getTextOfLatestToast());
        // Signing in adds My Dravotix to the drawer menu and relabels the footer to "Log out".
        assertNotNull(navigation(main).getMenu().findItem(R.id.nav_my_dravotix));
        assertEquals("Log out", ((TextView) main.findViewById(R.id.nav_txt_logout)).getText().toString());
    }

    @Test
    public void badInputAndAWrongPinShowTheirMessages() throws Exception {
        startServer();
        WXEntryActivity main = startMain().get();
        // The connectivity broadcast comes first; the main screen listens for it.
        online();
        View guest = header(main);
        EditText phone = guest.findViewById(R.id.txt_phone_number);
        String badInput = app.getString(R.string.enter_correct_pin_phone_number);

        phone.setText("not a number");
        guest.findViewById(R.id.btn_getpin).performClick();
        idle();
        // Text that is neither a phone number nor an address is refused with a toast before any
        // request.
        assertEquals(badInput, ShadowToast.getTextOfLatestToast());

        // Clearing the toasts makes the next check see a new toast, not the one just shown.
        ShadowToast.reset();
        guest.findViewById(R.id.btn_register_login_toggle).performClick();
        idle();
        // Submitting with the same bad input gives the same message.
        assertEquals(badInput, ShadowToast.getTextOfLatestToast());

        // A second tap within the first second starts no second countdown.
        phone.setText("ann@example.com");
        Button getPin = guest.findViewById(R.id.btn_getpin);
        getPin.performClick();
        getPin.performClick();
        // The server records the PIN it issued for the address, which is how the test learns it.
        waitFor("the PIN", () -> server.pinFor("ann@example.com") != null);
        String pin = server.pinFor("ann@example.com");
        ((EditText) guest.findViewById(R.id.txt_pin_code)).setText(pin.equals("000000") ? "111111" : "000000");
        guest.findViewById(R.id.btn_register_login_toggle).performClick();
        waitFor("the refusal", () -> app.getString(R.string.incorrect_pin_message).equals(ShadowToast.getTextOfLatestToast()));
        // The same header view means the drawer was not rebuilt for a signed-in user.
        assertTrue(header(main) == guest);
        // The PIN stopped the countdown; no tick comes after it.
        Thread.sleep(2000);
        idle();
        assertEquals("Get PIN", getPin.getText().toString());
    }

    @Test
    public void logOutFromTheDrawerAndTheSignInComesBackOnTheNextStart() throws Exception {
        startServer();
        ActivityController<WXEntryActivity> first = startMain();
        signIn(first.get(), "5551234567");
        first.pause().stop().destroy();

        // freshProcess clears the statics, so the user name shown next must come from stored
        // state.
        freshProcess();
        ActivityController<WXEntryActivity> second = startMain();
        assertEquals("5551234567", ((TextView) header(second.get()).findViewById(R.id.txtView_user_name)).getText().toString());
        second.get().findViewById(R.id.nav_txt_logout).performClick();
        idle();
        // After logging out the header is back to the guest form with its Get PIN button.
        assertNotNull(header(second.get()).findViewById(R.id.btn_getpin));
        second.pause().stop().destroy();

        freshProcess();
        // A third start still shows the guest form, so the logout was stored.
        assertNotNull(header(startMain().get()).findViewById(R.id.btn_getpin));
    }

    @Test
    public void facebookTwitterAndWeChatSignInEndInTheirRefusal() throws Exception {
        WXEntryActivity main = startMain().get();
        online();
        View guest = header(main);

        guest.findViewById(R.id.facebook_login_menu).performClick();
        idle();
        // The Facebook login is started for a result and aims at the Facebook app's package.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", login.getComponent().getPackageName());
        // Cancelling that result is the refusal for Facebook.
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        idle();

        // Nothing is checked after the Twitter tap; it must only leave the screen working and
        // signed out.
        guest.findViewById(R.id.twitter_login_custom).performClick();
        idle();

        guest.findViewById(R.id.wechat_login).performClick();
        idle();
        // WeChat refuses with a not-configured toast and leaves the main screen running.
        assertEquals(app.getString(R.string.error_wechat_not_configured), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        assertTrue(header(main) == guest);
        // None of the three attempts stored a signed-in flag or replaced the guest header.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(UserContext.IS_USER_LOGGED_IN, false));
    }

    @Test
    public void aboutAndFeedbackOpenFromTheDrawer() throws Exception {
        WXEntryActivity main = startMain().get();
        Menu menu = navigation(main).getMenu();

        // Triggers the drawer item as a tap on it would.
        menu.performIdentifierAction(R.id.nav_about_us, 0);
        idle();
        About about = started(main, About.class);
        assertEquals(app.getString(R.string.copyright_statement), ((TextView) about.findViewById(R.id.about_copyright)).getText().toString());
        // About shows the same version text as the drawer.
        assertEquals(((TextView) main.findViewById(R.id.version)).getText().toString(),
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        menu.performIdentifierAction(R.id.nav_feedback, 0);
        idle();
        FeedbackActivity feedback = started(main, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("More cats, please");
        feedback.findViewById(R.id.btn_send).performClick();
        // Send hands off to a mail app through a mailto SENDTO intent carrying the typed text.
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("More cats, please", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "land")
    public void myDravotixShowsHistoryAndPopularAndATapOpensTheShareDialog() throws Exception {
        // Preferences as a signed-in Dravotix user named Ann with the default avatar, written
        // before the start so the main screen reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(UserContext.IS_USER_LOGGED_IN, true)
                .putString(UserContext.USER_LOGGED_STRATEGY, UserContext.userLoginMethod.DRAVOTIX.toString())
                .putBoolean(UserContext.IS_USER_AVATAR_DEFAULT, true)
                .putString(UserContext.USER_NAME, "Ann").commit();
        WXEntryActivity main = startMain().get();
        // A path of a bundled recommended sticker gives the history entry a real image file.
        String popular = firstRecommendedSticker();
        ServerResponseContext own = new ServerResponseContext();
        own.sticker_dictionary_filePath = new LinkedHashMap<>();
        own.sticker_dictionary_url = new LinkedHashMap<>();
        own.sticker_dictionary_filePath.put("1", new File(popular).getPath());
        own.sticker_dictionary_url.put("1", "http://127.0.0.1:8765/own/1.gif");
        // One history entry under "/photo.jpg" holding one sticker, keyed "1", with both its file
        // path and its URL.
        StorageHandler.put("/photo.jpg", own);

        navigation(main).getMenu().performIdentifierAction(R.id.nav_my_dravotix, 0);
        idle();
        MyDravotixActivity mine = started(main, MyDravotixActivity.class);
        assertEquals("Ann", ((TextView) mine.findViewById(R.id.txt_user_alias_mypicartio)).getText().toString());
        GridView grid = mine.findViewById(R.id.gridview);
        // Waits for the adapter to be set and for the one history sticker to be laid out.
        waitFor("the history", () -> grid.getAdapter() != null && grid.getChildCount() == 1);

        grid.getChildAt(0).performClick();
        idle();
        Dialog share = ShadowDialog.getLatestDialog();
        // The share dialog shows the tapped sticker by its URL, not its file path.
        assertEquals("http://127.0.0.1:8765/own/1.gif", ((GifViewRound) share.findViewById(R.id.GIFSingle)).getGIFUrl());
        share.findViewById(R.id.imageBtnClose).performClick();

        mine.findViewById(R.id.btnpopular).performClick();
        // Popular lists every recommended sticker, summed over all groups by recommendedCount.
        waitFor("the popular stickers", () -> grid.getAdapter().getCount() == recommendedCount());

        // Back to the history, the grid (taller than the screen in landscape) scrolled while it loads.
        mine.findViewById(R.id.btnhistory).performClick();
        // Scrolling by a full grid height while the history loads.
        grid.scrollListBy(grid.getHeight());
        waitFor("the history again", () -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void theLastKnownLocationReachesDeviceContextAndEachResumeSendsAScreenHit() throws Exception {
        // freshProcess does not reset DeviceContext, so its coordinates are cleared here.
        DeviceContext.X_Latitude = null;
        DeviceContext.X_Longitude = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        // A last known GPS fix, readable only with the fine-location permission granted above.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ActivityController<WXEntryActivity> main = startMain();
        // The coordinates arrive as the doubles' string forms, 31.25 and 121.5.
        assertEquals("31.25", DeviceContext.X_Latitude);
        assertEquals("121.5", DeviceContext.X_Longitude);

        // One start sends one screen view for the activity and one for the default Emojis section.
        assertEquals(1, screenHits("WXEntry"));
        assertEquals(1, screenHits("Emojis Section"));
        // A pause and resume adds exactly one more of each.
        main.pause().resume();
        assertEquals(2, screenHits("WXEntry"));
        assertEquals(2, screenHits("Emojis Section"));
    }

    /**
     * Counts the tracker's hits whose &cd (screen name) matches and whose &t (hit type) is
     * screenview.
     */
    private int screenHits(String screen) {
        int count = 0;
        for (Map<String, String> hit : ((StickerApp) app).getDefaultTracker().getHits()) {
            if (screen.equals(hit.get("&cd")) && "screenview".equals(hit.get("&t"))) {
                count++;
            }
        }
        return count;
    }

    /** Gets a PIN for the number from the server, watches the countdown, and signs in with it. */
    private void signIn(WXEntryActivity main, String number) throws Exception {
        // The connectivity broadcast is needed before the PIN buttons act.
        online();
        View guest = header(main);
        ((EditText) guest.findViewById(R.id.txt_phone_number)).setText(number);
        Button getPin = guest.findViewById(R.id.btn_getpin);
        getPin.performClick();
        waitFor("the PIN", () -> server.pinFor(number) != null);
        // Seeing "Sending(60)" then "Sending(59)" proves the countdown started and ticked once.
        waitFor("the countdown", () -> getPin.getText().toString().equals("Sending(60)"));
        waitFor("the countdown", () -> getPin.getText().toString().equals("Sending(59)"));

        ((EditText) guest.findViewById(R.id.txt_pin_code)).setText(server.pinFor(number));
        // Typing the PIN has already stopped the countdown and restored the button's label.
        assertEquals("Get PIN", getPin.getText().toString());
        guest.findViewById(R.id.btn_register_login_toggle).performClick();
        // Sign-in replaces the header with one showing the user name, which is the number.
        waitFor("the signed-in header", () -> header(main).findViewById(R.id.txtView_user_name) != null);
        assertEquals(number, ((TextView) header(main).findViewById(R.id.txtView_user_name)).getText().toString());
    }

    /** The system's connectivity broadcast, which the main screen listens to. */
    private void online() {
        // Delivered on the main looper, so idle runs the receivers.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static NavigationView navigation(Activity main) {
        return main.findViewById(R.id.nav_view);
    }

    private static View header(Activity main) {
        // The drawer has its header at index 0; it is swapped between the guest and signed-in
        // layouts.
        return navigation(main).getHeaderView(0);
    }

    /**
     * Returns the first file path of the first group in map order and fails the test when there is
     * none.
     */
    private static String firstRecommendedSticker() {
        for (ServerResponseContextRecommended group : StorageHandler.get_serverResponseMapRecommended().values()) {
            for (String path : group.sticker_dictionary_filePath.values()) {
                return path;
            }
        }
        throw new AssertionError("no recommended sticker");
    }

    /**
     * Sums the file counts of all recommended groups, the number of stickers Popular should list.
     */
    private static int recommendedCount() {
        int count = 0;
        for (ServerResponseContextRecommended group : StorageHandler.get_serverResponseMapRecommended().values()) {
            count += group.sticker_dictionary_filePath.size();
        }
        return count;
    }
}
