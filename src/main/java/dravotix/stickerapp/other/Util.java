/*
 * Stateless helpers with one piece of shared state: CAMERA_CURRENT_FILEPATH, set each time
 * createImageFile names a new photo file. The bitmap helpers first read only the image bounds,
 * choose a sample size, then decode and resize. The file helpers share writeStream, which copies
 * in 8 KB chunks and closes its output in a finally block. Both HTTP clients get the same timeouts
 * and, when present, the token and user id held in UserContext.
 */
package dravotix.stickerapp.other;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import dravotix.stickerapp.R;
import dravotix.stickerapp.storage.CustomPropertiesFile;
import dravotix.stickerapp.storage.UserContext;

/**
 * Static helpers shared by the whole app: files, bitmaps, HTTP clients, dialogs and input checks.
 */
public class Util {

    public interface IStandardDialogListener {
        void onOkListener();

        void onCancelListener();
    }

    /**
     * Path of the last file made by createImageFile; the camera writes the photo there.
     */
    public static String CAMERA_CURRENT_FILEPATH;

    /**
     * Shows an AlertDialog with an OK button, and a Cancel button when showCancel is true.
     */
    public static void showDialog(Context context, String title, String message, boolean showCancel,
                                  final IStandardDialogListener listener) {
        // The OK button is always added, and each button calls listener without a null check, so
        // listener must not be null.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOkListener();
                    }
                });
        // Without a Cancel button this dialog never calls onCancelListener, even when it is
        // dismissed by back or an outside touch.
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onCancelListener();
                }
            });
        }
        builder.show();
    }

    /**
     * A SyncHttpClient runs each request on the calling thread before returning, so it belongs off
     * the main thread.
     */
    public static SyncHttpClient getHTTPClientWithHeader(Context context) {
        SyncHttpClient client = new SyncHttpClient();
        addUserHeaders(client);
        return client;
    }

    public static AsyncHttpClient getAsyncHTTPClientWithHeader(Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        addUserHeaders(client);
        return client;
    }

    /**
     * Sets the app's timeouts and, when a user is signed in, the "X-Token" and "X-User-Id" headers.
     */
    private static void addUserHeaders(AsyncHttpClient client) {
        // One value for the overall, connect and response timeouts, so a request fails after
        // Constants.HTTP_TIMEOUT whichever phase stalls.
        client.setTimeout(Constants.HTTP_TIMEOUT);
        client.setConnectTimeout(Constants.HTTP_TIMEOUT);
        client.setResponseTimeout(Constants.HTTP_TIMEOUT);
        // The two checks are separate, so a token without a user id still sends X-Token alone.
        if (UserContext.x_token != null)
            client.addHeader("X-Token", UserContext.x_token);
        if (UserContext.x_userID != null)
            client.addHeader("X-User-Id", UserContext.x_userID);
    }

    public static SyncHttpClient getSyncHttpClient() {
        return new SyncHttpClient();
    }

    /**
     * The file name without its last extension: "/a/IMG_1.jpg" gives "IMG_1".
     */
    public static String getSafeFileName(String path) {
        // The regex removes only the last dot and what follows: "a.b.c" gives "a.b", while a name
        // with no dot or ending in a dot is returned unchanged.
        return new File(path).getName().replaceFirst("[.][^.]+$", "");
    }

    /**
     * Reads a properties file of the app's files dir into a map, in the file's order.
     */
    public static Map<String, String> getPropertiesMap(String name, Context context) throws IOException {
        CustomPropertiesFile properties = new CustomPropertiesFile();
        // A missing file makes openFileInput throw FileNotFoundException, an IOException, so the
        // caller gets that rather than an empty map.
        InputStream in = context.openFileInput(name);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        Map<String, String> map = new LinkedHashMap<>();
        // CustomPropertiesFile gives names in load order, and the LinkedHashMap keeps that order
        // for the caller.
        for (String key : properties.stringPropertyNames()) {
            map.put(key, properties.getProperty(key));
        }
        return map;
    }

    public static boolean fileExists(Context context, String name) {
        return new File(context.getFilesDir(), name).exists();
    }

    public static void deleteFile(String path, Context context) {
        new File(path).delete();
    }

    /**
     * Copies src to dst and returns the destination path.
     */
    public static String copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            // writeStream closes the output and this finally closes the input, so both close even
            // if copying fails; an existing dst is overwritten.
            writeStream(in, new FileOutputStream(dst));
        } finally {
            in.close();
        }
        return dst.getAbsolutePath();
    }

    private static void writeStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; a blocking stream
            // does not return 0 for a non-empty buffer.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
    }

    private static File getDravotixFolder() {
        // mkdirs creates the folder and any missing parents; if it already exists it returns
        // false, which is ignored, and the folder is used as is.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dravotix");
        dir.mkdirs();
        return dir;
    }

    /**
     * A new file name in the public Dravotix pictures folder; the file itself is not created.
     */
    public static File createGifFile() {
        return new File(getDravotixFolder(), "GIF_" + System.currentTimeMillis() + ".gif");
    }

    public static File createImageFile() {
        File file = new File(getDravotixFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
        // Each call overwrites this path, so only the most recently named photo file is
        // remembered.
        CAMERA_CURRENT_FILEPATH = file.getAbsolutePath();
        return file;
    }

    /**
     * Saves the bitmap as a JPEG under name in the app's files dir and returns its absolute path.
     */
    public static String saveImageToAppFolder(Bitmap bitmap, String name, Context context) throws IOException {
        File file = new File(context.getFilesDir(), name);
        saveJpeg(bitmap, file);
        return file.getAbsolutePath();
    }

    public static void saveImageToDravotixFolder(String path, Bitmap bitmap, Context context) throws IOException {
        saveJpeg(bitmap, new File(path));
    }

    private static void saveJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * Decodes the image sampled down to about Constants.COMPRESSED_IMAGE_HEIGHT, then turns it as
     * its EXIF orientation says.
     */
    public static Bitmap decodeCorrectSizeRotatedSampledBitmapFromFile(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while one more halving still stays at or above the target. With
        // a target of 800 and a 3000 px tall image: 3000/2 = 1500 passes, giving 2; 3000/4 = 750
        // fails, so the image decodes about 1500 tall.
        while (options.outHeight / (sampleSize * 2) >= Constants.COMPRESSED_IMAGE_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Sampling only gets within a factor of two, so an exact scale to the target height
        // follows, with the width scaled in integer math to keep the aspect ratio; images already
        // at or under the target stay as decoded.
        if (bitmap.getHeight() > Constants.COMPRESSED_IMAGE_HEIGHT) {
            int width = bitmap.getWidth() * Constants.COMPRESSED_IMAGE_HEIGHT / bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, width, Constants.COMPRESSED_IMAGE_HEIGHT, true);
        }
        // EXIF is read from the file, since the decoded bitmap carries no orientation; a missing
        // tag gives ORIENTATION_UNDEFINED, which leaves the bitmap unturned.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);
        return rotateBitmap(bitmap, orientation);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        // Each case builds the matrix that brings the stored orientation upright: ROTATE_90 turns
        // 90 degrees clockwise, and the flip cases pair a rotation with a mirror on x.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                // Normal and unknown orientations return the same bitmap, neither copied nor
                // recycled.
                return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The input is recycled, so callers must use only the returned bitmap from here on.
        bitmap.recycle();
        return rotated;
    }

    public static Boolean isResizeRequired(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outHeight > Constants.COMPRESSED_IMAGE_HEIGHT;
    }

    /**
     * Width divided by height of the image file.
     */
    public static float getAspectRatio(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Float division keeps the fraction: 1920 by 1080 gives about 1.78.
        return (float) options.outWidth / options.outHeight;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle)
            bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Decodes the image scaled to width x height: kept whole inside that box, or filling it and cut
     * to it around the centre when crop is true.
     */
    public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        double scaleH = options.outHeight / (double) height;
        double scaleW = options.outWidth / (double) width;
        // Crop takes the smaller ratio so the image covers the box; fit takes the larger so it
        // fits inside. For 2000x1000 into 200x200 the ratios are 10 and 5: crop scales by 5 to
        // 400x200 and cuts 200x200 from x 100, while fit scales by 10 to 200x100.
        double scale = crop ? Math.min(scaleH, scaleW) : Math.max(scaleH, scaleW);
        int newWidth = (int) Math.round(options.outWidth / scale);
        int newHeight = (int) Math.round(options.outHeight / scale);
        options.inJustDecodeBounds = false;
        // The integer part of the scale serves as a coarse sample size to save memory before the
        // exact resize; the decoder rounds it down to a power of two.
        options.inSampleSize = Math.max(1, (int) scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path, options), newWidth, newHeight, true);
        if (crop) {
            bitmap = Bitmap.createBitmap(bitmap, (newWidth - width) / 2, (newHeight - height) / 2, width, height);
        }
        return bitmap;
    }

    public static String buildTransaction(String type) {
        // A null type gives the bare millisecond timestamp; otherwise the type is the prefix, so
        // "img" gives "img" followed by the current milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static String loadJSONFromAsset(Context context, String name) {
        try {
            // Errors are printed and turned into null, so callers must check for null instead of
            // catching.
            return readText(context.getAssets().open(name));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String loadJSONFromAppMemory(Context context, String name) {
        try {
            return readText(context.openFileInput(name));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeStream(in, out);
        } finally {
            in.close();
        }
        // Bytes are gathered first and decoded as UTF-8 once, so multi-byte characters split
        // across 8 KB reads stay whole.
        return out.toString("UTF-8");
    }

    public static void writeGlobalJson(JSONObject json, Context context) {
        writeJson(json, context, context.getString(R.string.GLOBAL_EMOJIS_JSON));
    }

    /**
     * Stores the group JSON in the app's files dir under the file name alone, so
     * "recommended/7.json" and "7.json" both end up as "7.json".
     */
    public static void writeGroupJson(JSONObject json, Context context, String name) {
        writeJson(json, context, new File(name).getName());
    }

    private static void writeJson(JSONObject json, Context context, String name) {
        try {
            // MODE_PRIVATE replaces any existing file; an IOException is printed and not rethrown.
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isValidEmail(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * A phone number without its country code (the callers add that from the SIM): 6 to 15 digits.
     */
    public static boolean isValidPhone(String text) {
        // Digits only: a leading plus sign, spaces or dashes fail, as do 5 or 16 digits.
        return text.matches("[0-9]{6,15}");
    }

    public static boolean checkIfValidURL(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    public static String getWechatAccessToken(JSONObject response) {
        return response.optString("access_token");
    }

    public static String getWechatOpenID(JSONObject response) {
        return response.optString("openid");
    }

    /** The app's version as the drawer and About show it: V<name>(<code>). */
    public static String getVersionText(Context context) {
        // If the lookup fails the defaults give "V(0)"; name 1.2 with code 5 gives "V1.2(5)".
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.format(Locale.US, "V%s(%d)", versionName, versionCode);
    }
}
