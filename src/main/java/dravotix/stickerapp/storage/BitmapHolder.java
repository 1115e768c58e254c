/*
 * Keeps one bitmap, its raw bytes, two file paths and a safe file name in static fields, so any
 * code in the process can pass an image along without handing it over directly. Each setter
 * overwrites the single slot it owns.
 */
package dravotix.stickerapp.storage;

import android.graphics.Bitmap;

public class BitmapHolder {

    private static Bitmap bitmap;

    private static byte[] bitmap_bytes;

    private static String bitmapFilePath;

    private static String bitmapFilePathOld;

    private static String bitmapFileSafeName;

    /**
     * A public mutable counter that starts at zero and has no accessor; any code reads and writes
     * it directly.
     */
    public static int Item_Count = 0;

    public static byte[] getBitmap_bytes() {
        return bitmap_bytes;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static void setBitmap(Bitmap bitmap) {
        BitmapHolder.bitmap = bitmap;
    }

    public static String getBitmapFilePath() {
        return bitmapFilePath;
    }

    public static void setBitmapFilePath(String bitmapFilePath) {
        BitmapHolder.bitmapFilePath = bitmapFilePath;
    }

    public static String getBitmapFileSafeName() {
        return bitmapFileSafeName;
    }

    public static void setBitmapFileSafeName(String bitmapFileSafeName) {
        BitmapHolder.bitmapFileSafeName = bitmapFileSafeName;
    }

    /**
     * Stores the caller's array reference as given, so later changes to that array show through
     * getBitmap_bytes.
     */
    public static void setBitmap_bytes(byte[] bitmap_byte) {
        bitmap_bytes = bitmap_byte;
    }

    public static String getBitmapFilePathOld() {
        return bitmapFilePathOld;
    }

    public static void setBitmapFilePathOld(String bitmapFilePathOld) {
        BitmapHolder.bitmapFilePathOld = bitmapFilePathOld;
    }
}
