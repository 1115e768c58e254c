/*
 * Drives the main screen under Robolectric to check the sticker share dialog, the customize flow
 * and the online flag that connectivity broadcasts set. Each test starts the main screen with
 * startMain and opens a sticker's dialog with tapSticker. It then clicks the dialog's buttons and
 * reads back the intents the shadowed activity started, using read to compare each shared content
 * Uri byte for byte with the stored sticker file. Tests that need an own group call startServer
 * and online(main, true) before makeOwnGroup, which runs the camera path and hands
 * DrawingActivity's result back to main. UserContext.isConnectedToInternet is static state shared
 * by every test: online and setNetwork drive it, and the app's receivers write it.
 */
package dravotix.stickerapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dravotix.stickerapp.activity.CustomizeStickerActivity;
import dravotix.stickerapp.activity.DrawingActivity;
import dravotix.stickerapp.adapter.StickersAdapter;
import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.storage.BitmapHolder;
import dravotix.stickerapp.storage.UserContext;
import dravotix.stickerapp.wxapi.WXEntryActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a sticker, customizing one, and the online flag the connectivity broadcast sets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTestSupport {

    /**
     * One dialog serves every button in this test. Each getNextStartedActivity call takes the
     * intent the click just before it started, so the order of clicks and reads must stay paired.
     */
    @Test
    public void shareDialogSavesAndSharesTheSticker() throws Exception {
        WXEntryActivity main = startMain().get();
        Dialog dialog = tapSticker(main, 0);
        // On a first start, grid position 0 is the g1 sticker stored as g1_l1.gif in the files
        // dir. Its bytes are the reference that every share path below is compared against.
        byte[] sticker = read(main, Uri.fromFile(new File(main.getFilesDir(), "g1_l1.gif")));

        // Download must do three things: show the sticker_saved toast, put the sticker's server
        // URL on the clipboard, and write a copy into the public Pictures/Dravotix folder. Exactly
        // one file may be in that folder, and it must equal the sticker byte for byte.
        dialog.findViewById(R.id.download).performClick();
        idle();
        assertEquals(main.getString(R.string.sticker_saved), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:8765/recommended/g1/L/1.gif", clipboard.getPrimaryClip().getItemAt(0).getText());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dravotix").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(sticker, read(main, Uri.fromFile(saved[0])));

        // Other apps get the sticker through the app's content Uri.

        dialog.findViewById(R.id.shareAllBtn).performClick();
        // Share-all wraps an ACTION_SEND in an ACTION_CHOOSER. The EXTRA_STREAM Uri inside is
        // opened through the content resolver and must give the same bytes as the stored file.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(sticker, read(main, (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // This button goes to one named package with type image/gif instead of a chooser, and
        // still shares the sticker through its stream Uri.
        dialog.findViewById(R.id.fbMSSendBtn).performClick();
        Intent messenger = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals("image/gif", messenger.getType());
        assertArrayEquals(sticker, read(main, (Uri) messenger.getParcelableExtra(Intent.EXTRA_STREAM)));

        dialog.findViewById(R.id.tweetShareBtn).performClick();
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals(main.getString(R.string.twitter_share_msg), tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(sticker, read(main, (Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM)));

        // This share carries the sticker's URL as EXTRA_TEXT instead of a stream.
        dialog.findViewById(R.id.fbShare).performClick();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals("http://127.0.0.1:8765/recommended/g1/L/1.gif", facebook.getStringExtra(Intent.EXTRA_TEXT));
        // Answering RESULT_OK with an EXTRA_POST_ID makes the app show an alert; its message must
        // be the literal PostedSuccessfully.
        shadowOf(main).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
        idle();
        assertEquals("PostedSuccessfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // WeChat is not installed: both requests go to its SDK and nothing opens.
        dialog.findViewById(R.id.WechatShare).performClick();
        dialog.findViewById(R.id.weChatMommentShare).performClick();
        idle();
        // A null next activity shows that neither click opened anything. The WXAPI log tag must
        // record one emoji request and one image request, both of type 2.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        String log = ShadowLog.getLogsForTag("WXAPI").toString();
        assertTrue(log, log.contains("sendReq type 2 (emoji") && log.contains("sendReq type 2 (img"));
    }

    /**
     * stickers holds the grid count before customizing, so the final count check expects exactly
     * one more item.
     */
    @Test
    public void customizedStickerJoinsTheGroup() throws Exception {
        startServer();
        WXEntryActivity main = startMain().get();
        online(main, true);
        makeOwnGroup(main);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.mid_section_recycler);
        int stickers = grid.getAdapter().getItemCount();

        View editButton = tapSticker(main, 1).findViewById(R.id.editButton);
        assertTrue(editButton.getVisibility() == View.VISIBLE && editButton.isEnabled());
        editButton.performClick();
        idle();
        CustomizeStickerActivity customize = started(main, CustomizeStickerActivity.class);
        EditText text = (EditText) customize.findViewById(R.id.editText);
        TextView count = (TextView) customize.findViewById(R.id.characterCount);
        // The counter reads length/32. Setting a 41-character text keeps only the first 32
        // characters, so the counter shows 32/32 and the preview text matches the cut text.
        assertEquals("0/32", count.getText().toString());
        text.setText("Happy birthday to you, my dear old friend");
        assertEquals("Happy birthday to you, my dear o", text.getText().toString());
        assertEquals("32/32", count.getText().toString());
        assertEquals(text.getText().toString(), ((TextView) customize.findViewById(R.id.messageText)).getText().toString());

        customize.findViewById(R.id.submit).performClick();
        // Once its work is done, submit finishes the customize activity. Its result code and
        // intent are then handed to main by hand with receiveResult.
        waitFor("the custom sticker", () -> customize.isFinishing());
        shadowOf(main).receiveResult(customize.getIntent(), shadowOf(customize).getResultCode(), shadowOf(customize).getResultIntent());
        idle();
        assertEquals(stickers + 1, grid.getAdapter().getItemCount());
        String custom = null;
        // The group's sticker dictionary is stored under the photo's safe file name followed by
        // _sticker_dictionary_filePath.properties. The last key that starts with custom is the new
        // sticker's id, and its file sits at <safeName>_<id> in the files dir.
        for (String id : Util.getPropertiesMap(Util.getSafeFileName(BitmapHolder.getBitmapFilePath())
                + "_sticker_dictionary_filePath.properties", main).keySet()) {
            custom = id.startsWith("custom") ? id : custom;
        }
        File gif = new File(main.getFilesDir(), Util.getSafeFileName(BitmapHolder.getBitmapFilePath()) + "_" + custom);
        assertTrue(gif.getPath(), gif.length() > 0);
        // The custom sticker shows in the grid and cannot be customized again.
        int position = 0;
        // Finds the custom sticker's grid position by matching its image id. The edit button in
        // that sticker's dialog must then be disabled.
        while (!custom.equals(((StickersAdapter) grid.getAdapter()).getItem(position).getImageID())) {
            position++;
        }
        assertFalse(tapSticker(main, position).findViewById(R.id.editButton).isEnabled());
    }

    /** An own group's cartoon has its own dialog: it shows the picture and shares its file. */
    @Test
    public void cartoonSharesItsPicture() throws Exception {
        startServer();
        WXEntryActivity main = startMain().get();
        online(main, true);
        makeOwnGroup(main);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.mid_section_recycler);
        int position = 0;
        // The cartoon is an item with a null image id, so the loop stops at the first such
        // position.
        while (((StickersAdapter) grid.getAdapter()).getItem(position).getImageID() != null) {
            position++;
        }
        Dialog dialog = tapSticker(main, position);
        ImageView picture = (ImageView) dialog.findViewById(R.id.GIFSingle);
        // The cartoon dialog's GIFSingle view must hold a BitmapDrawable with a bitmap.
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap() != null);

        dialog.findViewById(R.id.shareAllBtn).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        byte[] shared = read(main, (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
        // decodeByteArray returns null for bytes it cannot decode, so a non-null bitmap shows that
        // the shared stream is a real picture.
        assertTrue(BitmapFactory.decodeByteArray(shared, 0, shared.length) != null);
    }

    /**
     * While online, the add button opens the picker dialog with a camera button. While offline, it
     * opens a dialog whose message is no_internet_message, so the flag decides what that button
     * does.
     */
    @Test
    public void connectivityBroadcastSetsTheOnlineFlag() throws Exception {
        WXEntryActivity main = startMain().get();
        online(main, true);
        main.findViewById(R.id.imageButtonAdd).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageBtnCamera) != null);

        online(main, false);
        main.findViewById(R.id.imageButtonAdd).performClick();
        idle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.no_internet_message), message.getText().toString());

        // Each of the two receivers (the manifest's and the main screen's) sets the flag alone.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each registered receiver that listens for CONNECTIVITY_ACTION is called directly twice:
        // once with no active network and once with a connected one. Each must therefore set the
        // flag on its own. A nested receiver class is recorded under its enclosing class, which is
        // why the main screen's receiver appears as WXEntryActivity.
        List<String> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(main.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Class<?> type = wrapper.getBroadcastReceiver().getClass();
                receivers.add((type.getEnclosingClass() != null ? type.getEnclosingClass() : type).getSimpleName());
                setNetwork(main, false);
                wrapper.getBroadcastReceiver().onReceive(main, change);
                assertFalse(UserContext.isConnectedToInternet);
                setNetwork(main, true);
                wrapper.getBroadcastReceiver().onReceive(main, change);
                assertTrue(UserContext.isConnectedToInternet);
            }
        }
        // Sorting makes the check independent of registration order. Exactly these two receivers
        // must be found.
        Collections.sort(receivers);
        assertEquals(Arrays.asList("NetworkChangeReceiver", "WXEntryActivity"), receivers);
    }

    /** Lays the sticker grid out and taps one sticker: its share dialog opens. */
    private static Dialog tapSticker(Activity main, int position) throws Exception {
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.mid_section_recycler);
        // Polls until the grid has laid out and bound a view holder at the position, because the
        // click needs a real item view.
        waitFor("the sticker grid", () -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Makes the active network connected or not, and sends the system's connectivity broadcast. */
    private static void online(Context context, boolean connected) {
        // setNetwork only changes what ConnectivityManager reports. The broadcast is what makes
        // the receivers update UserContext.isConnectedToInternet, and the assert checks that this
        // happened once the looper has run.
        setNetwork(context, connected);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(connected, UserContext.isConnectedToInternet);
    }

    private static void setNetwork(Context context, boolean connected) {
        // Connected installs a Wi-Fi NetworkInfo in the CONNECTED state. Disconnected leaves no
        // active network at all (null).
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Takes a photo with the camera from the add button; DrawingActivity makes the group's stickers. */
    private static void makeOwnGroup(WXEntryActivity main) throws Exception {
        // Both permissions are granted first, so the camera button goes straight to the capture
        // intent without a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.imageButtonAdd).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageBtnCamera).performClick();
        idle();
        Intent camera = shadowOf(main).getNextStartedActivity();
        // A 300 by 400 skin-toned picture with a dark oval is written as JPEG into the file behind
        // the capture intent's EXTRA_OUTPUT Uri. The result then comes back with null data,
        // because the app reads the photo from the place it named.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(230, 180, 150));
        Paint face = new Paint();
        face.setColor(Color.DKGRAY);
        new Canvas(photo).drawOval(50, 80, 250, 320, face);
        FileOutputStream out = new FileOutputStream(MediaStoreStandIn.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // DrawingActivity makes the group's stickers. Once it finishes, its result is handed back
        // to main by hand.
        DrawingActivity drawing = started(main, DrawingActivity.class);
        waitFor("the stickers", drawing::isFinishing);
        shadowOf(main).receiveResult(drawing.getIntent(), shadowOf(drawing).getResultCode(), shadowOf(drawing).getResultIntent());
        idle();
    }

    private static byte[] read(Context context, Uri uri) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // Reads into a 1 MiB buffer until read returns end of stream or the buffer is full, then
        // trims the array to the n bytes read.
        byte[] bytes = new byte[1 << 20];
        int n = 0;
        for (int r; (r = in.read(bytes, n, bytes.length - n)) > 0; ) {
            n += r;
        }
        in.close();
        return Arrays.copyOf(bytes, n);
    }
}
