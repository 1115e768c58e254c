/*
 * Turns a server JSON reply into four maps keyed by image_id. For each entry in the "sticker" and
 * "cartoon" arrays it downloads the image, saves it in app-private internal storage, and records
 * the source URL and the saved file's absolute path. The reply comes from a static field, so
 * set_json must be called before getServerResponseInstanceMap. The second factory does no network
 * or disk work and only wraps maps the caller already holds.
 */
package dravotix.stickerapp.context;

import android.content.Context;

import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.storage.BitmapHolder;

public class ServerResponseContext {

    public String status_code;
    public String status_message;
    public Map<String, String> sticker_dictionary_url;
    public Map<String, String> cartoon_dictionary;
    public Map<String, String> cartoon_dictionary_filePath;
    public Map<String, String> sticker_dictionary_filePath;

    /**
     * Shared by every caller in the process, and each call to getServerResponseInstanceMap reads
     * whatever was set last. If it is null, the first getJSONArray throws NullPointerException,
     * which the JSONException catch does not handle.
     */
    private static JSONObject _json;

    public static JSONObject get_json() {
        return _json;
    }

    public static void set_json(JSONObject _json) {
        ServerResponseContext._json = _json;
    }

    public static ServerResponseContext getServerResponseInstanceMap(Context appContext) {
        ServerResponseContext sc = new ServerResponseContext();
        // LinkedHashMap keeps the server's order; a repeated image_id overwrites the value but
        // keeps its first position.
        sc.sticker_dictionary_url = new LinkedHashMap<>();
        sc.cartoon_dictionary = new LinkedHashMap<>();
        sc.cartoon_dictionary_filePath = new LinkedHashMap<>();
        sc.sticker_dictionary_filePath = new LinkedHashMap<>();
        String value, status_code, message;
        FileOutputStream fos;
        JSONArray jArraySticker = null;
        JSONArray jArrayCartoon = null;
        File appDir;

        try {

            // Both arrays and the status are read before any download. A missing "cartoon" or
            // "status" key therefore jumps to the outer catch with no files written, leaving empty
            // maps and null status fields.
            jArraySticker = _json.getJSONArray("sticker");
            jArrayCartoon = _json.getJSONArray("cartoon");
            status_code = _json.getJSONObject("status").getString("code");
            message = _json.getJSONObject("status").getString("message");
            sc.status_code = status_code;
            sc.status_message = message;

            File f = null;

            //Store stickers in internal storage and corresponding file path in a map
            for (int i = 0; i < jArraySticker.length(); i++) {
                // Each entry has its own try, so a bad URL, a failed download or a missing key
                // logs and skips only that entry.
                try {
                    JSONObject oneObject = jArraySticker.getJSONObject(i);
                    // Pulling items from the array
                    value = oneObject.getString("image_url");
                    String group_id = oneObject.getString("group_id");
                    String image_id = oneObject.getString("image_id");
                    // The saved name starts from the current bitmap's file name with its last
                    // extension removed. For example, a path ending in photo.jpg gives photo, and
                    // with image_id 42 the file becomes photo_42.
                    f = new File(BitmapHolder.getBitmapFilePath());
                    String fileName = f.getName().replaceFirst("[.][^.]+$", "");

                    String timeStamp = String.valueOf(System.currentTimeMillis());
                    fileName.concat(timeStamp);
                    appDir = appContext.getFilesDir();

                    URL url = new URL(value);
                    URLConnection ucon = url.openConnection();
                    InputStream is = ucon.getInputStream();
                    // Buffering lets the byte-by-byte loop below read from memory instead of
                    // making one stream call per byte.
                    BufferedInputStream bufferinstream = new BufferedInputStream(is);

                    // This is my byte array which will hold my byte[] from the InputStream
                    ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                    int current = 0;
                    try {
                        while ((current = bufferinstream.read()) != -1) {
                            baf.append((byte) current);
                        }
                    } finally {
                        // Closing the buffered stream also closes the connection's input stream
                        // that it wraps.
                        bufferinstream.close();
                    }

                    String tempFileName_image_id = fileName + "_" + image_id;
                    // When Util.fileExists reports this name, continue skips the write and both
                    // map entries, even though the image has already been downloaded. Cartoons use
                    // the same naming, so a cartoon whose image_id matches a sticker saved earlier
                    // is skipped too.
                    if (Util.fileExists(appContext, tempFileName_image_id))
                        continue;

                    // MODE_PRIVATE replaces any earlier content and keeps the file private to the
                    // app inside getFilesDir.
                    fos = appContext.openFileOutput(tempFileName_image_id, Context.MODE_PRIVATE);
                    try {
                        fos.write(baf.toByteArray());
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // Built by hand to match where openFileOutput writes, which is the app's files
                    // directory.
                    String absoluteFileName = appDir.getAbsolutePath() + "/"
                            + tempFileName_image_id;

                    // Both maps are filled only after the file is written, so a failure above
                    // leaves neither entry.
                    sc.sticker_dictionary_url.put(image_id, value);
                    sc.sticker_dictionary_filePath.put(image_id, absoluteFileName);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            //Store CARTOONS in internal storage and corresponding file path in a map
            for (int i = 0; i < jArrayCartoon.length(); i++) {
                // Same steps as the sticker loop, writing to the cartoon maps; its file names use
                // the same bitmap-based prefix.
                try {
                    JSONObject oneObject = jArrayCartoon.getJSONObject(i);
                    // Pulling items from the array
                    value = oneObject.getString("image_url");
                    String group_id = oneObject.getString("group_id");
                    String image_id = oneObject.getString("image_id");
                    f = new File(BitmapHolder.getBitmapFilePath());
                    String filename = f.getName();
                    appDir = appContext.getFilesDir();
                    filename = filename.replaceFirst("[.][^.]+$", "");

                    URL url = new URL(value);
                    URLConnection ucon = url.openConnection();
                    InputStream is = ucon.getInputStream();
                    BufferedInputStream bufferinstream = new BufferedInputStream(is);

                    // This is my byte array which will hold my byte[] from the InputStream
                    ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                    int current = 0;
                    try {
                        while ((current = bufferinstream.read()) != -1) {
                            baf.append((byte) current);
                        }
                    } finally {
                        bufferinstream.close();
                    }

                    String tempFileName_image_id = filename + "_" + image_id;
                    if (Util.fileExists(appContext, tempFileName_image_id))
                        continue;

                    fos = appContext.openFileOutput(tempFileName_image_id, Context.MODE_PRIVATE);
                    try {
                        fos.write(baf.toByteArray());
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    String absoluteFileName = appDir.getAbsolutePath() + "/"
                            + tempFileName_image_id;

                    sc.cartoon_dictionary.put(image_id, value);
                    sc.cartoon_dictionary_filePath.put(image_id, absoluteFileName);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return sc;
    }

    /**
     * Builds an instance around the given map objects themselves, not copies, so later changes
     * through either side are seen by both. status_code and status_message stay null.
     */
    public static ServerResponseContext GetServerResponseInstanceMapFromPersistantStore(Map<String, String> _sticker_dictionary_url, Map<String, String> _cartoon_dictionary, Map<String, String> _cartoon_dictionary_filePath, Map<String, String> _sticker_dictionary_filePath) {
        ServerResponseContext sc = new ServerResponseContext();

        sc.sticker_dictionary_url = _sticker_dictionary_url;
        sc.cartoon_dictionary = _cartoon_dictionary;
        sc.cartoon_dictionary_filePath = _cartoon_dictionary_filePath;
        sc.sticker_dictionary_filePath = _sticker_dictionary_filePath;
        return sc;
    }
}
