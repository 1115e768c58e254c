package dravotix.stickerapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.receiver.NetworkChangeReceiver;
import dravotix.stickerapp.storage.BitmapHolder;
import dravotix.stickerapp.storage.UserContext;
import dravotix.stickerapp.wxapi.WXEntryActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTestSupport {

    @Test
    public void shareDialogSavesAndSharesTheSticker() throws Exception {
        WXEntryActivity main = startMain().get();
        Dialog dialog = tapSticker(main, 0);
        File gif = new File(main.getFilesDir(), "g1_l1.gif");

        dialog.findViewById(R.id.download).performClick();
        idle();
        assertEquals(main.getString(R.string.sticker_saved), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:8765/recommended/g1/L/1.gif", clipboard.getPrimaryClip().getItemAt(0).getText());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dravotix").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(read(main, Uri.fromFile(gif)), read(main, Uri.fromFile(saved[0])));

        dialog.findViewById(R.id.shareAllBtn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(read(main, Uri.fromFile(gif)), read(main, (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));

        dialog.findViewById(R.id.fbMSSendBtn).performClick();
        Intent messenger = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals("image/gif", messenger.getType());
        assertArrayEquals(read(main, Uri.fromFile(gif)), read(main, (Uri) messenger.getParcelableExtra(Intent.EXTRA_STREAM)));

        dialog.findViewById(R.id.tweetShareBtn).performClick();
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals(main.getString(R.string.twitter_share_msg), tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(read(main, Uri.fromFile(gif)), read(main, (Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM)));

        dialog.findViewById(R.id.fbShare).performClick();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals("http://127.0.0.1:8765/recommended/g1/L/1.gif", facebook.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
        idle();
        assertEquals("PostedSuccessfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        dialog.findViewById(R.id.WechatShare).performClick();
        dialog.findViewById(R.id.weChatMommentShare).performClick();
        idle();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        String log = ShadowLog.getLogsForTag("WXAPI").toString();
        assertTrue(log, log.contains("sendReq type 2 (emoji") && log.contains("sendReq type 2 (img"));
    }

    @Test
    public void customizedStickerJoinsTheGroup() throws Exception {
        startServer();
        WXEntryActivity main = startMain().get();
        online(main, true);
        makeOwnGroup(main);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.mid_section_recycler);
        int stickers = grid.getAdapter().getItemCount();

        tapSticker(main, 1).findViewById(R.id.editButton).performClick();
        idle();
        Intent edit = shadowOf(main).peekNextStartedActivityForResult().intent;
        CustomizeStickerActivity customize = started(main, CustomizeStickerActivity.class);
        EditText text = (EditText) customize.findViewById(R.id.editText);
        TextView count = (TextView) customize.findViewById(R.id.characterCount);
        assertEquals("0/32", count.getText().toString());
        text.setText("Happy birthday to you, my dear old friend");
        assertEquals("Happy birthday to you, my dear o", text.getText().toString());
        assertEquals("32/32", count.getText().toString());
        assertEquals(text.getText().toString(), ((TextView) customize.findViewById(R.id.messageText)).getText().toString());

        customize.findViewById(R.id.submit).performClick();
        waitFor("the custom sticker", () -> customize.isFinishing());
        shadowOf(main).receiveResult(edit, shadowOf(customize).getResultCode(), shadowOf(customize).getResultIntent());
        idle();
        assertEquals(stickers + 1, grid.getAdapter().getItemCount());
        String custom = null;
        for (String id : Util.getPropertiesMap(Util.getSafeFileName(BitmapHolder.getBitmapFilePath())
                + "_sticker_dictionary_filePath.properties", main).keySet()) {
            custom = id.startsWith("custom") ? id : custom;
        }
        File gif = new File(main.getFilesDir(), Util.getSafeFileName(BitmapHolder.getBitmapFilePath()) + "_" + custom);
        assertTrue(gif.getPath(), gif.length() > 0);
        assertTrue(tapSticker(main, stickers).findViewById(R.id.editButton).isEnabled() == false);
    }

    @Test
    public void connectivityBroadcastSetsTheOnlineFlag() throws Exception {
        WXEntryActivity main = startMain().get();
        online(main, false);
        main.findViewById(R.id.imageButtonAdd).performClick();
        idle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.no_internet_message), message.getText().toString());

        online(main, true);
        main.findViewById(R.id.imageButtonAdd).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageBtnCamera) != null);

        // Each of the two receivers (the manifest's and the main screen's) sets the flag alone.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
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
        Collections.sort(receivers);
        assertEquals(Arrays.asList("NetworkChangeReceiver", "WXEntryActivity"), receivers);
    }

    /** Lays the sticker grid out and taps one sticker: its share dialog opens. */
    private static Dialog tapSticker(Activity main, int position) throws Exception {
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.mid_section_recycler);
        waitFor("the sticker grid", () -> grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Makes the active network connected or not, and sends the system's connectivity broadcast. */
    private static void online(Context context, boolean connected) {
        setNetwork(context, connected);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(connected, UserContext.isConnectedToInternet);
    }

    private static void setNetwork(Context context, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Takes a photo with the camera from the add button; DrawingActivity makes the group's stickers. */
    private static void makeOwnGroup(WXEntryActivity main) throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        main.findViewById(R.id.imageButtonAdd).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageBtnCamera).performClick();
        idle();
        Intent camera = shadowOf(main).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(230, 180, 150));
        FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        Intent drawing = shadowOf(main).peekNextStartedActivityForResult().intent;
        final DrawingActivity drawer = started(main, DrawingActivity.class);
        waitFor("the stickers", () -> drawer.isFinishing());
        shadowOf(main).receiveResult(drawing, shadowOf(drawer).getResultCode(), shadowOf(drawer).getResultIntent());
        idle();
    }

    /**
     * The device's media provider, as far as a camera intent needs it: Android hands it the file
     * the photo goes to (the app targets API 28) to scan; here the file keeps its own URI.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static byte[] read(Context context, Uri uri) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        byte[] bytes = new byte[1 << 20];
        int n = 0;
        for (int r; (r = in.read(bytes, n, bytes.length - n)) > 0; ) {
            n += r;
        }
        in.close();
        return Arrays.copyOf(bytes, n);
    }
}
