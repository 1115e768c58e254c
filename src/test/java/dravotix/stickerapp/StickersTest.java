/*
 * Exercises the Stickers section of the main screen under Robolectric: the bottom row of
 * recommended groups, the grid they fill, the top bar of own groups made from photos, and the
 * deleting of stickers and groups. Tests use a local backend, from startServer or from
 * BackendServer.start with a catalog folder, and they set UserContext.isConnectedToInternet by
 * hand. Own groups come from chooseFromGallery or the camera path. finishDrawing then waits for
 * DrawingActivity and hands its result to main; the group's key is BitmapHolder.getBitmapFilePath,
 * which is the photo's path. restart destroys the activity and calls freshProcess before starting
 * again, so a later start shows what the app stored.
 */
package dravotix.stickerapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import dravotix.stickerapp.activity.DrawingActivity;
import dravotix.stickerapp.adapter.StickersAdapter;
import dravotix.stickerapp.adapter.item.Sticker;
import dravotix.stickerapp.context.ServerResponseContext;
import dravotix.stickerapp.context.ServerResponseContextRecommended;
import dravotix.stickerapp.roundimageview.CircularImageView;
import dravotix.stickerapp.storage.BitmapHolder;
import dravotix.stickerapp.storage.StorageHandler;
import dravotix.stickerapp.storage.UserContext;
import dravotix.stickerapp.widget.gifview.GifViewRound;
import dravotix.stickerapp.wxapi.WXEntryActivity;
import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Stickers section: recommended groups, own groups made from photos, and their deletion. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest extends AppTestSupport {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    /**
     * The first start lists g1, g2 and g3, with g1's four stickers in the grid. After g3 is
     * removed from the stored global_emojis.json, a restart lists only g1 and g2 even though the
     * bundled assets still hold g3.
     */
    @Test
    public void recommendedStickersComeFromTheAssetsThenFromAppStorage() throws Exception {
        ActivityController<WXEntryActivity> first = startMain();
        assertEquals(Arrays.asList("g1", "g2", "g3"), bottomGroups(first.get()));
        assertGridShowsGroup(first.get(), "g1", 4);

        // What the app stored is what a later start shows, not the bundled assets.
        dropStoredGroup("g3");
        WXEntryActivity later = restart(first).get();
        assertEquals(Arrays.asList("g1", "g2"), bottomGroups(later));
        assertGridShowsGroup(later, "g1", 4);
    }

    @Test
    public void recommendedGroupShowsAtOnceWhenCachedOrDownloads() throws Exception {
        WXEntryActivity main = startMain().get();
        clickBottom(main, "g2");
        assertGridShowsGroup(main, "g2", 4);

        // g3 as if the server had added it after this install: not cached, no files.
        StorageHandler.get_serverResponseMapRecommended().remove("g3");
        for (File f : main.getFilesDir().listFiles((dir, name) -> name.startsWith("g3_l"))) {
            assertTrue(f.delete());
        }
        clickBottom(main, "g3");
        assertEquals("No internet", dialogText(R.id.alertTitle));
        assertGridShowsGroup(main, "g2", 4);

        // With a server that has 17 stickers in g3 and the flag set to online, the tap shows the
        // wait dialog (imageView4). The grid then fills to 17 items of g3, and the dialog is
        // dismissed.
        server = BackendServer.start(catalogWithABigGroup());
        UserContext.isConnectedToInternet = true;
        clickBottom(main, "g3");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageView4) != null);
        waitFor("g3 downloaded", () -> grid(main).getItemCount() == 17);
        assertGridShowsGroup(main, "g3", 17);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newRecommendedButtonRefreshesTheBottomRowFromTheServer() throws Exception {
        ActivityController<WXEntryActivity> first = startMain();
        dropStoredGroup("g3");
        WXEntryActivity main = restart(first).get();
        assertEquals(Arrays.asList("g1", "g2"), bottomGroups(main));

        // The refresh button shows a wait dialog. After it closes, g3 is back in the row and its
        // g3_s1.gif file is stored, so the refresh brings back a group's files as well as its
        // place in the row.
        startServer();
        UserContext.isConnectedToInternet = true;
        main.findViewById(R.id.imageButtonNewRecommended).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing() && wait.findViewById(R.id.imageView4) != null);
        waitFor("the refresh", () -> !wait.isShowing());
        assertEquals(Arrays.asList("g1", "g2", "g3"), bottomGroups(main));
        assertTrue(new File(main.getFilesDir(), "g3_s1.gif").length() > 0);

        // With no server answering, the row and the cached groups stay.
        server.stop();
        server = null;
        main.findViewById(R.id.imageButtonNewRecommended).performClick();
        Dialog failed = ShadowDialog.getLatestDialog();
        waitFor("the failed refresh", () -> !failed.isShowing());
        assertEquals(Arrays.asList("g1", "g2", "g3"), bottomGroups(main));
        assertTrue(StorageHandler.get_serverResponseMapRecommended().containsKey("g1"));
    }

    @Test
    public void aServerGroupResponseIsSetOnTheInstance() throws Exception {
        startServer();
        // A Scanner delimited by \A reads the whole response as a single token.
        JSONObject response = new JSONObject(new Scanner(new URL(BackendServer.BASE + "/sticker/recommended/group/g3")
                .openStream(), "UTF-8").useDelimiter("\\A").next());
        ServerResponseContextRecommended group = new ServerResponseContextRecommended();
        // SetServerResponseInstanceMap must set status_code to 1000 and fill
        // sticker_dictionary_filePath with keys g3_l1 to g3_l3 in that order. The path for g3_l3
        // must point at a non-empty downloaded file.
        group.SetServerResponseInstanceMap(response, RuntimeEnvironment.getApplication());
        assertEquals("1000", group.status_code);
        assertEquals(Arrays.asList("g3_l1", "g3_l2", "g3_l3"), new ArrayList<>(group.sticker_dictionary_filePath.keySet()));
        assertTrue(new File(group.sticker_dictionary_filePath.get("g3_l3")).length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromGalleryOrCameraBecomesAnOwnGroup() throws Exception {
        startServer();
        WXEntryActivity main = startMain().get();
        UserContext.isConnectedToInternet = true;

        // Gallery: the storage permission is asked for first.
        main.findViewById(R.id.imageButtonAdd).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageBtnGallery).performClick();
        idle();
        // The gallery button first asks for READ_EXTERNAL_STORAGE. grant answers with request code
        // 3, and only then is the pick intent started.
        grant(main, 3, Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(main, photo(new File(main.getCacheDir(), "beach.jpg")));
        String galleryGroup = finishDrawing(main);
        assertEquals(Arrays.asList(galleryGroup), topBar(main));
        assertOwnGroupShown(main, galleryGroup);

        // Camera: camera and storage permissions, then the photo is written where the app said.
        main.findViewById(R.id.imageButtonAdd).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageBtnCamera).performClick();
        idle();
        // The camera path asks for CAMERA and then WRITE_EXTERNAL_STORAGE, one request at a time,
        // each answered with request code 10. Only then is ACTION_IMAGE_CAPTURE started, and the
        // photo is written to its EXTRA_OUTPUT before RESULT_OK comes back with no data.
        grant(main, 10, Manifest.permission.CAMERA);
        grant(main, 10, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        photo(MediaStoreStandIn.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        String cameraGroup = finishDrawing(main);
        // Own groups line up in the top bar in the order they were made, and the newest one fills
        // the grid.
        assertEquals(Arrays.asList(galleryGroup, cameraGroup), topBar(main));
        assertOwnGroupShown(main, cameraGroup);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noFaceAndAFailedUploadShowTheirDialogs() throws Exception {
        startServer();
        WXEntryActivity main = startMain().get();
        UserContext.isConnectedToInternet = true;
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // The server finds no face in a plain picture: its message, with the tips.
        chooseFromGallery(main, plainPhoto(new File(main.getCacheDir(), "wall.jpg")));
        finishDrawing(main);
        assertEquals("No face found in the picture", dialogText(R.id.txtErrorMsg));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.textView11).getVisibility());

        // No server answers the upload.
        server.stop();
        server = null;
        chooseFromGallery(main, photo(new File(main.getCacheDir(), "beach.jpg")));
        finishDrawing(main);
        assertEquals(main.getString(R.string.request_failed), dialogText(R.id.txtErrorMsg));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.textView11).getVisibility());
        assertFalse(StorageHandler.get_serverResponseMap().containsKey(BitmapHolder.getBitmapFilePath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUploadAnsweredWithAPlainErrorPageShowsTheFailedDialog() throws Exception {
        WXEntryActivity main = startMain().get();
        UserContext.isConnectedToInternet = true;
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Binds an HTTP server to the backend's address and port. For every path it drains the
        // request body, then replies with status 502 and the 11-byte plain text Bad Gateway
        // instead of JSON.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", BackendServer.PORT), 0);
        gateway.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(502, 11);
            ex.getResponseBody().write("Bad Gateway".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        gateway.start();
        try {
            chooseFromGallery(main, photo(new File(main.getCacheDir(), "beach.jpg")));
            finishDrawing(main);
        } finally {
            // Stopping in finally frees the port even when the flow throws.
            gateway.stop(0);
        }
        assertEquals(main.getString(R.string.request_failed), dialogText(R.id.txtErrorMsg));
    }

    @Test
    public void guestWithTenGroupsGetsTheGuestDialog() throws Exception {
        WXEntryActivity main = startMain().get();
        UserContext.isConnectedToInternet = true;
        // Ten entries in the own-group map make the add button open the guest dialog, which has a
        // login button and no picker. btn_replace then dismisses it and opens the picker dialog
        // with its gallery button.
        for (int i = 0; i < 10; i++) {
            StorageHandler.put("/photos/" + i + ".jpg", new ServerResponseContext());
        }
        main.findViewById(R.id.imageButtonAdd).performClick();
        idle();
        Dialog guest = ShadowDialog.getLatestDialog();
        assertNotNull(guest.findViewById(R.id.btnlogin));
        assertNull(guest.findViewById(R.id.imageBtnGallery));

        guest.findViewById(R.id.btn_replace).performClick();
        idle();
        assertFalse(guest.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imageBtnGallery));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGuestsNewGroupsTakeTheSlotsOfTheOldestOnes() throws Exception {
        startServer();
        WXEntryActivity main = startMain().get();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            groups.add(ownGroup(main, i + ".jpg"));
        }
        // Groups 10 and 11 each go through the guest dialog's replace button. Group 10 takes slot
        // 0 from group 0 and group 11 takes slot 1 from group 1, while groups 2 to 9 keep their
        // places. The stored map must hold the same ten keys, and each bar item must show its own
        // group.
        for (int i = 10; i < 12; i++) {
            main.findViewById(R.id.imageButtonAdd).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_replace).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.imageBtnGallery).performClick();
            idle();
            pick(main, photo(new File(main.getCacheDir(), i + ".jpg")));
            groups.add(finishDrawing(main));
        }
        List<String> kept = new ArrayList<>(groups.subList(10, 12));
        kept.addAll(groups.subList(2, 10));
        assertEquals(kept, topBar(main));
        assertEquals(new HashSet<>(kept), StorageHandler.get_serverResponseMap().keySet());
        for (int i = 0; i < 10; i++) {
            topBarItem(main, i).performClick();
            idle();
            assertOwnGroupShown(main, kept.get(i));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deletingStickersFromTheShareDialogAndAnEmptyGroupGoesAway() throws Exception {
        startServer();
        WXEntryActivity main = startMain().get();
        String group = ownGroup(main, "selfie.jpg");
        // As a reply without a cartoon would leave it: only the three stickers hold the group.
        StorageHandler.get_serverResponseMap().get(group).cartoon_dictionary_filePath.clear();

        // Each round taps the first sticker that has an image id, deletes it and confirms; after
        // rounds one and two the grid holds 2 and then 1 item. The third round empties the group,
        // so it leaves the top bar, its photo file is deleted and the grid falls back to g1's four
        // stickers.
        for (int left = 2; left >= 0; left--) {
            tapSticker(main);
            ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
            idle();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertNotNull(confirm.findViewById(R.id.confirm_delete_text));
            confirm.findViewById(R.id.btn_ok).performClick();
            idle();
            if (left > 0) {
                assertEquals(left, grid(main).getItemCount());
            }
        }
        assertTrue(topBar(main).isEmpty());
        assertFalse(new File(group).exists());
        assertGridShowsGroup(main, "g1", 4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownGroupsInTheTopBarShowOnTapAndDeleteOnLongPress() throws Exception {
        startServer();
        WXEntryActivity main = startMain().get();
        String first = ownGroup(main, "one.jpg");
        String second = ownGroup(main, "two.jpg");

        // A tap shows the group. A long press opens a menu whose delete icon leads to a confirm
        // dialog titled group_delete_prompt_title.
        topBarItem(main, 0).performClick();
        idle();
        assertOwnGroupShown(main, first);

        topBarItem(main, 0).performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.icn_delete_topbar_longclick).performClick();
        idle();
        assertEquals(main.getString(R.string.group_delete_prompt_title), dialogText(R.id.dialog_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        // Confirming removes the first group from the bar and deletes its photo, and the grid
        // moves to the remaining group.
        assertEquals(Arrays.asList(second), topBar(main));
        assertOwnGroupShown(main, second);
        assertFalse(new File(first).exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownGroupsComeBackOnTheNextStartInTheSameOrder() throws Exception {
        startServer();
        ActivityController<WXEntryActivity> controller = startMain();
        String zeta = ownGroup(controller.get(), "zeta.jpg");
        String alpha = ownGroup(controller.get(), "alpha.jpg");

        WXEntryActivity later = restart(controller).get();
        // After a restart the bar keeps creation order, not name order (zeta before alpha), and
        // the grid shows the last group made. zeta still has its three sticker URLs, so each
        // stored dictionary is read back whole.
        assertEquals(Arrays.asList(zeta, alpha), topBar(later));
        assertOwnGroupShown(later, alpha);
        assertEquals(3, StorageHandler.get_serverResponseMap().get(zeta).sticker_dictionary_url.size());
    }

    // Helpers

    private ActivityController<WXEntryActivity> restart(ActivityController<WXEntryActivity> controller) throws Exception {
        // The activity is destroyed before freshProcess, so the following startMain builds a new
        // main screen from stored data.
        controller.pause().stop().destroy();
        freshProcess();
        return startMain();
    }

    /** Drops a group from the recommended catalog the app keeps in its storage. */
    private static void dropStoredGroup(String groupId) throws Exception {
        // Rewrites global_emojis.json in the files dir, keeping each entry of its sticker array
        // whose group_id differs from the given one; other top-level fields are written back
        // unchanged.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "global_emojis.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray kept = new JSONArray();
        JSONArray stickers = json.getJSONArray("sticker");
        for (int i = 0; i < stickers.length(); i++) {
            if (!stickers.getJSONObject(i).getString("group_id").equals(groupId)) {
                kept.put(stickers.getJSONObject(i));
            }
        }
        json.put("sticker", kept);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The catalog with g3 grown to 17 stickers, over twice the loader's frames. */
    private static File catalogWithABigGroup() throws Exception {
        // Lays out a folder the way the server's catalog is laid out. It holds the bundled
        // global_emojis.json, 17 copies of g3's first large gif named 1.gif to 17.gif under
        // recommended/g3/L, and recommended/g3.json listing them with image ids l1.gif to l17.gif.
        File catalog = Files.createTempDirectory("catalog").toFile();
        File gifs = new File(catalog, "recommended/g3/L");
        assertTrue(gifs.mkdirs());
        Files.copy(new File("src/main/assets/global_emojis.json").toPath(), new File(catalog, "global_emojis.json").toPath());
        JSONArray stickers = new JSONArray();
        for (int i = 1; i <= 17; i++) {
            Files.copy(new File("src/main/assets/recommended/g3/L/1.gif").toPath(), new File(gifs, i + ".gif").toPath());
            stickers.put(new JSONObject().put("group_id", "g3").put("image_id", "l" + i + ".gif"));
        }
        Files.write(new File(catalog, "recommended/g3.json").toPath(),
                new JSONObject().put("sticker", stickers).toString().getBytes(StandardCharsets.UTF_8));
        return catalog;
    }

    private static List<String> bottomGroups(Activity main) {
        LinearLayout row = main.findViewById(R.id.innerLayBottom);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Reads the group id from the GifViewRound in each child of the bottom row, in
            // on-screen order.
            groups.add(((GifViewRound) row.getChildAt(i).findViewById(R.id.gifViewBottom)).getGroupID());
        }
        return groups;
    }

    private static void clickBottom(Activity main, String groupId) {
        LinearLayout row = main.findViewById(R.id.innerLayBottom);
        // Clicks the child at the group's index in the row, then runs the looper so the grid
        // updates.
        row.getChildAt(bottomGroups(main).indexOf(groupId)).findViewById(R.id.gifViewBottom).performClick();
        idle();
    }

    private static StickersAdapter grid(Activity main) {
        return (StickersAdapter) ((RecyclerView) main.findViewById(R.id.mid_section_recycler)).getAdapter();
    }

    private static void assertGridShowsGroup(Activity main, String groupId, int count) {
        StickersAdapter grid = grid(main);
        // Requires exactly count items, each of the given group with a non-empty GIF file.
        // File.length returns 0 for a missing file, so a missing file fails as well.
        assertEquals(count, grid.getItemCount());
        for (int i = 0; i < count; i++) {
            Sticker sticker = grid.getItem(i);
            assertEquals(groupId, sticker.getGroupID());
            assertTrue(sticker.getGIFFilePath(), new File(sticker.getGIFFilePath()).length() > 0);
        }
    }

    /** The photo's three stickers and its cartoon, stored under the photo's name. */
    private static void assertOwnGroupShown(Activity main, String photoPath) {
        // The prefix is the photo's file name with its last extension removed, plus an underscore;
        // for example, /Pictures/Dravotix/one.jpg gives one_. The group's four items are its three
        // stickers and its cartoon.
        String prefix = new File(photoPath).getName().replaceFirst("[.][^.]+$", "") + "_";
        StickersAdapter grid = grid(main);
        assertEquals(4, grid.getItemCount());
        for (int i = 0; i < 4; i++) {
            File file = new File(grid.getItem(i).getGIFFilePath());
            assertTrue(file.getName(), file.getName().startsWith(prefix) && file.length() > 0);
        }
    }

    private static List<String> topBar(Activity main) {
        LinearLayout bar = main.findViewById(R.id.innerLayTopBar);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each bar item's CircularImageView holds the photo path its group is keyed by, so
            // this list compares directly with the paths finishDrawing returns.
            paths.add(topBarItem(main, i).getBitmapFilePath());
        }
        return paths;
    }

    private static CircularImageView topBarItem(Activity main, int index) {
        LinearLayout bar = main.findViewById(R.id.innerLayTopBar);
        return bar.getChildAt(index).findViewById(R.id.imageViewTopBar);
    }

    /** Taps the first sticker of the grid that has an image id (not the cartoon). */
    private static void tapSticker(Activity main) {
        int position = 0;
        // Skips items with a null image id. The recycler is then measured and laid out at 1000 by
        // 1000 by hand, so a view holder exists at that position before the click.
        while (grid(main).getItem(position).getImageID() == null) {
            position++;
        }
        RecyclerView recycler = main.findViewById(R.id.mid_section_recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 1000);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** A JPEG photo, as a camera or the gallery holds it. */
    private static File photo(File file) throws Exception {
        // A 300 by 400 orange image with a dark oval, written as JPEG. ImageIO.write returns false
        // when no writer is found, and the assert catches that. Parent folders are created,
        // because the public Dravotix folder may not exist yet.
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 300, 400);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(50, 80, 200, 240);
        g.dispose();
        file.getParentFile().mkdirs();
        assertTrue(ImageIO.write(image, "jpg", file));
        return file;
    }

    /** A photo of a bare wall: one colour. */
    private static File plainPhoto(File file) throws Exception {
        // The same orange fill without the oval. Unlike photo, it creates no parent folders, so
        // the target folder must already exist.
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 300, 400);
        g.dispose();
        assertTrue(ImageIO.write(image, "jpg", file));
        return file;
    }

    /** The host's answer to a permission request: granted. */
    private static void grant(WXEntryActivity main, int requestCode, String permission) {
        // Checks that the app's last request was for this permission, grants it in the shadow
        // package manager, then delivers the answer by calling onRequestPermissionsResult with the
        // given request code.
        assertEquals(permission, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(permission);
        main.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{GRANTED});
        idle();
    }

    /** The gallery returns the picked file as the media store would: a content Uri it resolves. */
    private static void pick(WXEntryActivity main, File file) {
        // The picker must be an ACTION_PICK on the external images Uri. Its result carries, as
        // data, the Uri that MediaStoreStandIn.add returns for the file.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.add(file)));
        idle();
    }

    private static void chooseFromGallery(WXEntryActivity main, File file) {
        main.findViewById(R.id.imageButtonAdd).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageBtnGallery).performClick();
        idle();
        pick(main, file);
    }

    /** Lets DrawingActivity upload the photo and hands its result back; returns the group's key. */
    private static String finishDrawing(WXEntryActivity main) throws Exception {
        DrawingActivity drawing = started(main, DrawingActivity.class);
        waitFor("the upload", drawing::isFinishing);
        // The group key is read from BitmapHolder after DrawingActivity finishes and before its
        // result is handed back; it is the path of the photo that was uploaded.
        String group = BitmapHolder.getBitmapFilePath();
        shadowOf(main).receiveResult(drawing.getIntent(), shadowOf(drawing).getResultCode(),
                shadowOf(drawing).getResultIntent());
        idle();
        return group;
    }

    /** An own group made from a photo of that name kept in the app's Dravotix picture folder. */
    private String ownGroup(WXEntryActivity main, String name) throws Exception {
        // Going online and granting READ_EXTERNAL_STORAGE first lets the gallery button start the
        // picker without a permission request. The photo is placed in the public Pictures/Dravotix
        // folder.
        UserContext.isConnectedToInternet = true;
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dravotix");
        chooseFromGallery(main, photo(new File(folder, name)));
        return finishDrawing(main);
    }
}
