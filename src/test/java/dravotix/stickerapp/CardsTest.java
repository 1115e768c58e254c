/*
 * Robolectric tests of the main screen's Cards section, run against the bundled assets or the stub
 * backend that startServer launches. Each test starts the main screen with startMain, switches to
 * Cards with openCards, and polls with waitFor until background work shows up in the adapters, the
 * dialogs or CardsStorageHandler. Templates are stored through the CardsStorageHandler singleton,
 * so a second process is imitated by destroying the activity and calling freshProcess, which makes
 * the next getInstance read the store anew. Card making is driven by feeding the web pages'
 * console messages straight to their WebChromeClient.
 */
package dravotix.stickerapp;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import dravotix.stickerapp.activity.CustomCardActivity;
import dravotix.stickerapp.adapter.item.CardTemplate;
import dravotix.stickerapp.adapter.item.CustomCard;
import dravotix.stickerapp.storage.CardsStorageHandler;
import dravotix.stickerapp.storage.VersionsFirstRunStorageHandler;
import dravotix.stickerapp.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes Robolectric draw with the real native graphics code rather than its
 * stubs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsTest extends AppTestSupport {

    /**
     * Page of the first template; the main screen's preview loads it with "?noredirect=true"
     * appended, while the card maker loads the bare address.
     */
    private static final String T1 = "http://127.0.0.1:8765/cards/template/t1.html";

    @Test
    public void templatesComeFromTheAssetsOnceAndFromTheStoreAfterARestart() throws Exception {
        ActivityController<WXEntryActivity> controller = startMain();
        final RecyclerView templates = openCards(controller.get(), R.id.bottomBarRecycler);
        // No setVersionFirstRunCards call precedes this, so the first run seeds the three
        // templates from the assets.
        waitFor("the bundled templates", () -> templates.getAdapter().getItemCount() == 3);
        // In the Cards section the toolbar button offers the way back, so it reads "Emojis".
        assertEquals("Emojis", ((TextView) controller.get().findViewById(R.id.buttonActionBar)).getText().toString());

        // A template gone from the store stays gone in the next process: seeding again from the
        // assets would fill the row with all three at once.
        CardsStorageHandler.getInstance(controller.get()).deleteCardTemplate("t3");
        // Destroying the activity and then clearing the statics imitates a restart, so the next
        // instance must read what the store holds.
        controller.pause().stop().destroy();
        freshProcess();
        ActivityController<WXEntryActivity> next = startMain();
        final RecyclerView stored = openCards(next.get(), R.id.bottomBarRecycler);
        waitFor("the stored templates", () -> stored.getAdapter().getItemCount() > 0);
        // The wait above returns on the first non-empty count; three seeded templates minus the
        // deleted t3 must give exactly 2.
        assertEquals(2, stored.getAdapter().getItemCount());
        // With no saved card, the preview shows the first template.
        assertEquals(T1 + "?noredirect=true", shadowOf(webView(next.get())).getLastLoadedUrl());
    }

    @Test
    public void reloadTakesTheTemplatesFromTheServerBehindTheWaitDialog() throws Exception {
        startServer();
        // A later run whose store holds no templates.
        VersionsFirstRunStorageHandler.getInstance(RuntimeEnvironment.getApplication()).setVersionFirstRunCards(false);
        WXEntryActivity main = startMain().get();
        final RecyclerView templates = openCards(main, R.id.bottomBarRecycler);
        // With the first run marked done, nothing is seeded, so the row starts empty.
        assertEquals(0, templates.getAdapter().getItemCount());

        main.findViewById(R.id.imageButtonNewRecommended).performClick();
        idle();
        // The latest dialog right after the tap is the wait dialog, checked as showing before the
        // background download ends.
        final Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Both conditions are needed: the dialog must close and the adapter must hold the server's
        // three templates.
        waitFor("the server's templates", () -> !wait.isShowing() && templates.getAdapter().getItemCount() == 3);
        for (CardTemplate template : CardsStorageHandler.getInstance(main).getCardTemplates()) {
            // Each stored template points at the server's preview path and has its preview file
            // downloaded to disk.
            assertTrue(template.getImagePreviewUrl().startsWith("http://127.0.0.1:8765/templates_previews/"));
            assertTrue(new File(template.getImagePreviewFilePath()).isFile());
        }
    }

    /**
     * No startServer call, so the reload request has nothing to connect to.
     */
    @Test
    public void aFailedReloadClosesTheWaitDialogAndKeepsTheTemplates() throws Exception {
        WXEntryActivity main = startMain().get();
        final RecyclerView templates = openCards(main, R.id.bottomBarRecycler);
        waitFor("the bundled templates", () -> templates.getAdapter().getItemCount() == 3);

        // No server answers.
        main.findViewById(R.id.imageButtonNewRecommended).performClick();
        idle();
        final Dialog wait = ShadowDialog.getLatestDialog();
        // The dialog must close on failure too, not only on success.
        waitFor("the wait dialog to close", () -> !wait.isShowing());
        // Both the row and the store still hold the three seeded templates.
        assertEquals(3, templates.getAdapter().getItemCount());
        assertEquals(3, CardsStorageHandler.getInstance(main).getCardTemplates().size());
    }

    @Test
    public void templatesReloadedAsTheScreenIsLeftAreStillSaved() throws Exception {
        startServer();
        VersionsFirstRunStorageHandler.getInstance(RuntimeEnvironment.getApplication()).setVersionFirstRunCards(false);
        ActivityController<WXEntryActivity> controller = startMain();
        openCards(controller.get(), R.id.bottomBarRecycler);

        // The previews start downloading only once the screen is gone.
        final List<Runnable> held = new ArrayList<>();
        // Every AsyncTask submitted from here on is collected in held instead of run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        controller.get().findViewById(R.id.imageButtonNewRecommended).performClick();
        // A queued task means the template list arrived; the task stays unrun until the activity
        // is destroyed.
        waitFor("the server's template list", () -> !held.isEmpty());
        controller.pause().stop().destroy();
        // Only the first held task runs, on its own thread, after the screen is gone.
        new Thread(held.get(0)).start();
        // The activity no longer exists, so the store is read through the application context.
        waitFor("the saved templates",
                () -> CardsStorageHandler.getInstance(RuntimeEnvironment.getApplication()).getCardTemplates().size() == 3);
    }

    @Test
    public void aCardMadeFromATemplateJoinsTheTopRow() throws Exception {
        startServer();
        ActivityController<WXEntryActivity> controller = startMain();
        WXEntryActivity main = controller.get();
        final RecyclerView templates = openCards(main, R.id.bottomBarRecycler);
        waitFor("the bundled templates", () -> templates.getAdapter().getItemCount() == 3);
        // getChildAt below needs laid-out child views; an adapter count of 3 alone does not mean
        // the rows exist yet.
        waitFor("the template row laid out", () -> templates.getChildCount() == 3);

        // Index 1 is the second template, t2.
        templates.getChildAt(1).performClick();
        idle();
        String t2 = "http://127.0.0.1:8765/cards/template/t2.html";
        assertEquals(t2 + "?noredirect=true", shadowOf(webView(main)).getLastLoadedUrl());
        // The template page's "use" button logs its address from template_url.js.
        shadowOf(webView(main)).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(t2, "http://127.0.0.1:8765/cards/template_url.js", 2, ConsoleMessage.MessageLevel.LOG));
        // Pausing the main screen imitates it going to the background as the maker opens over it.
        controller.pause();
        // started checks that the next started intent targets CustomCardActivity and builds that
        // activity from it.
        final CustomCardActivity maker = started(main, CustomCardActivity.class);
        WebView page = (WebView) maker.findViewById(R.id.custom_card_web_view);
        assertEquals(t2, shadowOf(page).getLastLoadedUrl());

        // The page's form posts the text and card_made.js logs the server's reply.
        String reply = post("http://127.0.0.1:8765/cards/make?template=t2", "text=Happy+birthday");
        shadowOf(page).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(reply, "http://127.0.0.1:8765/cards/card_made.js", 10, ConsoleMessage.MessageLevel.LOG));
        waitFor("the card to be saved", maker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(maker).getResultCode());

        // Delivers the maker's OK result back to the main screen as its activity result.
        shadowOf(main).receiveResult(maker.getIntent(), Activity.RESULT_OK, null);
        controller.resume();
        final RecyclerView cards = (RecyclerView) main.findViewById(R.id.topBarRecycler);
        // After the result and resume, the top row holds the one saved card.
        waitFor("the saved card in the top row", () -> cards.getAdapter().getItemCount() == 1);
        CustomCard card = CardsStorageHandler.getInstance(main).getCustomCards().get(0);
        // The preview switches to the new card's page and the overlay is shown over it.
        assertEquals(card.getUrl(), shadowOf(webView(main)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.webViewOverlay).getVisibility());
    }

    @Test
    public void longPressDeletesASavedCardAfterConfirming() throws Exception {
        WXEntryActivity app = startMain().get();
        // A real GIF from the assets is copied into the files folder to serve as the card's
        // preview file.
        File preview = new File(app.getFilesDir(), "card7.gif");
        try (InputStream in = app.getAssets().open("templates_previews/t1.gif");
             OutputStream out = new FileOutputStream(preview)) {
            in.transferTo(out);
        }
        // The card is put straight into the store, so the top row has one entry without any
        // server.
        CardsStorageHandler.getInstance(app).storeCustomCard(
                new CustomCard("card7", "http://127.0.0.1:8765/cards/card/card7.html", "", preview.getAbsolutePath()));

        final RecyclerView cards = openCards(app, R.id.topBarRecycler);
        waitFor("the saved card laid out", () -> cards.getChildCount() == 1);
        cards.getChildAt(0).performLongClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete this card?",
                ((TextView) confirm.findViewById(R.id.confirm_delete_text)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        idle();
        // Confirming closes the dialog and removes the card from both the adapter and the store.
        assertFalse(confirm.isShowing());
        assertEquals(0, cards.getAdapter().getItemCount());
        assertTrue(CardsStorageHandler.getInstance(app).getCustomCards().isEmpty());
    }

    /** Switches to the Cards section with the toolbar button and gives the named row. */
    private static RecyclerView openCards(WXEntryActivity main, int row) {
        // The button toggles sections; from the Stickers section that startMain leaves, one tap
        // opens Cards, and a second call would switch back.
        main.findViewById(R.id.buttonActionBar).performClick();
        idle();
        // The row is bottomBarRecycler for templates or topBarRecycler for saved cards.
        return (RecyclerView) main.findViewById(row);
    }

    private static WebView webView(WXEntryActivity main) {
        return (WebView) main.findViewById(R.id.mid_section_web_view);
    }

    /**
     * Sends the URL-encoded form as a POST and returns the response body decoded as UTF-8.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request and waits for the reply.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
