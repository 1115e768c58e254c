package dravotix.stickerapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.storage.CustomPropertiesFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that saving, restoring, photos and sign-in input rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** persistAppState names a group's files by it; its readers derive the same by hand. */
    @Test
    public void safeFileNameIsTheNameWithoutItsLastExtension() {
        assertEquals("IMG_1", Util.getSafeFileName("/data/files/IMG_1.jpg"));
        assertEquals("beach.2017", Util.getSafeFileName("/sdcard/Pictures/beach.2017.png"));
        assertEquals("photo", Util.getSafeFileName("/sdcard/photo"));
    }

    /** Groups written from the assets and from the server are both read back under "<id>.json". */
    @Test
    public void groupJsonIsStoredUnderItsFileName() throws Exception {
        Util.writeGroupJson(new JSONObject("{\"group\":\"g1\"}"), context,
                context.getString(R.string.recommended_folder) + "/g1.json");
        Util.writeGroupJson(new JSONObject("{\"group\":\"g9\"}"), context, "g9.json");
        assertEquals("g1", new JSONObject(Util.loadJSONFromAppMemory(context, "g1.json")).getString("group"));
        assertEquals("g9", new JSONObject(Util.loadJSONFromAppMemory(context, "g9.json")).getString("group"));
    }

    /** The group index and dictionaries come back in the order the groups were made. */
    @Test
    public void propertiesKeepTheirKeyOrderThroughStoreAndLoad() throws Exception {
        List<String> keys = Arrays.asList("/files/IMG_9.jpg", "/files/IMG_1.jpg", "/files/IMG_5.jpg", "/files/IMG_2.jpg",
                "/files/IMG_7.jpg");
        CustomPropertiesFile stored = new CustomPropertiesFile();
        for (String key : keys) {
            stored.put(key, Util.getSafeFileName(key));
        }
        stored.store(context.openFileOutput("data_root.properties", 0), null);

        CustomPropertiesFile loaded = new CustomPropertiesFile();
        loaded.load(context.openFileInput("data_root.properties"));
        assertEquals(keys, new ArrayList<>(loaded.stringPropertyNames()));
        assertEquals(keys, new ArrayList<>(Util.getPropertiesMap("data_root.properties", context).keySet()));
        assertEquals("IMG_5", loaded.get("/files/IMG_5.jpg"));
    }

    /** A tall photo is sampled to the working height and turned as its EXIF orientation says. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsSampledAndTurnedByItsExifOrientation() throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 2400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, 300, 600, red);
        File file = new File(context.getFilesDir(), "tall.jpg");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();

        Bitmap upright = Util.decodeCorrectSizeRotatedSampledBitmapFromFile(file.getPath());
        assertEquals(250, upright.getWidth());
        assertEquals(1000, upright.getHeight());
        assertTrue(isRed(upright.getPixel(10, 10)));

        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap turned = Util.decodeCorrectSizeRotatedSampledBitmapFromFile(file.getPath());
        assertEquals(1000, turned.getWidth());
        assertEquals(250, turned.getHeight());
        // Turned clockwise: the top left corner goes to the top right.
        assertTrue(isRed(turned.getPixel(990, 10)));
        assertFalse(isRed(turned.getPixel(10, 10)));
    }

    /** "Get PIN" takes an e-mail address or a phone number without its country code. */
    @Test
    public void emailAndPhoneChecks() {
        assertTrue(Util.isValidEmail("li.wei@example.com"));
        assertFalse(Util.isValidEmail("li.wei@"));
        assertFalse(Util.isValidEmail("13800138000"));
        assertTrue(Util.isValidPhone("13800138000"));
        assertFalse(Util.isValidPhone("12345"));
        assertFalse(Util.isValidPhone("138-0013-8000"));
        assertFalse(Util.isValidPhone("li.wei@example.com"));
    }

    private static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }
}
