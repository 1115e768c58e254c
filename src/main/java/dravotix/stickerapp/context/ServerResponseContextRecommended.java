/*
 * Loads recommended stickers into maps from three sources: a server JSON reply, JSON and images
 * bundled in the APK assets, and JSON saved in internal storage. The server and asset methods copy
 * each image into the app's files directory as group_id_image_id and record its URL, absolute path
 * and group. The app-memory methods only rebuild those maps, using the same file names the asset
 * methods write. Global methods replace the shared static maps, and the asset and app-memory
 * global loaders return group IDs in order; per-group factories return a fresh instance keyed by
 * image_id.
 */
package dravotix.stickerapp.context;

import android.content.Context;

import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import dravotix.stickerapp.R;
import dravotix.stickerapp.other.Constants;
import dravotix.stickerapp.other.Util;

public class ServerResponseContextRecommended {

    /**
     * Shared process-wide, with keys of the form group_id + "_" + image_id. Each global method
     * assigns new maps before parsing, so a reader holding an old reference keeps the old
     * contents. If parsing then fails, the new maps stay empty or partial.
     */
    public static Map<String, String> sticker_dictionary_url_global;
    public static Map<String, String> sticker_dictionary_filePath_global;
    public static Map<String, String> sticker_dictionary_group_ids_global;
    /**
     * Set from entry 0 by the instance loader and by each global loader; the per-group factories
     * leave it alone. It stays null until one of those loaders reads an entry.
     */
    public static String First_Group_ID = null;
    /**
     * Instance maps: the instance loader keys them by group_id_image_id, while the per-group
     * factories key them by bare image_id.
     */
    public Map<String, String> sticker_dictionary_url;
    public Map<String, String> sticker_dictionary_filePath;

    public Map<String, String> sticker_dictionary_group_ids;

    public String status_code;
    public String status_message;

    /**
     * One try wraps the whole loop, so the first failing entry stops it and later entries are not
     * processed. Files written before the failure remain. The maps and status are set on this
     * instance.
     */
    public void SetServerResponseInstanceMap(JSONObject _json, Context appContext) {
        ServerResponseContextRecommended sc = this;
        sc.sticker_dictionary_url = new LinkedHashMap<>();
        sc.sticker_dictionary_filePath = new LinkedHashMap<>();
        sc.sticker_dictionary_group_ids = new LinkedHashMap<>();
        String value, status_code, message;
        FileOutputStream fos;
        JSONArray jArraySticker = null;
        File appDir = appContext.getFilesDir();

        try {
            JSONObject json = _json;
            jArraySticker = json.getJSONArray("sticker");
            // Status is read before any entry, so a missing "status" object stops the method with
            // no files written and the status fields left null.
            status_code = json.getJSONObject("status").getString("code");
            message = json.getJSONObject("status").getString("message");
            sc.status_code = status_code;
            sc.status_message = message;

            //Store stickers in internal storage and corresponding file path in a map
            for (int i = 0; i < jArraySticker.length(); i++) {
                JSONObject oneObject = jArraySticker.getJSONObject(i);

                // Pulling items from the array
                value = oneObject.getString("image_url");
                String group_id = oneObject.getString("group_id");
                // Strips the last extension, so image_id "7.png" in group "g1" is saved as g1_7
                // and keyed g1_7.
                String image_id = oneObject.getString("image_id").replaceFirst("[.][^.]+$", "");

                if (i == 0) {
                    First_Group_ID = group_id;
                }

                appDir = appContext.getFilesDir();

                File directory = new File(Constants.APP_RECOMMENDED_STICKERS_STORE_RELATIVE_PATH);
                URL url = new URL(value);
                URLConnection ucon = url.openConnection();
                InputStream is = ucon.getInputStream();
                BufferedInputStream bufferinstream = new BufferedInputStream(is);

                // This is my byte array which will hold my byte[] from the InputStream
                ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                int current = 0;
                try {
                    // Reads one byte per call from the buffer until -1 marks the end of the
                    // stream, growing baf from its starting size of 5000 as needed.
                    while ((current = bufferinstream.read()) != -1) {
                        baf.append((byte) current);
                    }
                } finally {
                    bufferinstream.close();
                }

                // Writes into the app's files directory. A later entry with the same group and
                // stripped image_id overwrites this file and its map entries.
                fos = appContext.openFileOutput(group_id + "_" + image_id, Context.MODE_PRIVATE);
                try {
                    fos.write(baf.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
                String absoluteFileName = appDir.getAbsolutePath() + "/" + group_id + "_"
                        + image_id;

                // The compound key keeps same-named images from different groups apart.
                sc.sticker_dictionary_url.put(group_id + "_" + image_id, value);
                sc.sticker_dictionary_filePath.put(group_id + "_" + image_id, absoluteFileName);
                sc.sticker_dictionary_group_ids.put(group_id + "_" + image_id, group_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every image listed in the bundled global JSON from assets into internal storage and
     * fills the global maps. It returns the group_id of each entry, in order and with repeats, so
     * a group with three stickers appears three times.
     */
    public static List<String> SetServerResponseInstanceMapGlobal_fromAssets(Context appContext) {
        ServerResponseContextRecommended sc = new ServerResponseContextRecommended();
        sticker_dictionary_url_global = new LinkedHashMap<>();
        sticker_dictionary_filePath_global = new LinkedHashMap<>();
        sticker_dictionary_group_ids_global = new LinkedHashMap<>();
        // Each group ID is added before that entry's copy, so an entry whose copy fails still
        // leaves its group in the returned list.
        List<String> list = new LinkedList<>();
        String value;
        FileOutputStream fos;
        JSONArray jArraySticker = null;
        File appDir = appContext.getFilesDir();

        try {
            // A parse failure or a missing asset goes to the catch, which returns the list built
            // so far without logging; files written before the failure remain.
            JSONObject json = new JSONObject(Util.loadJSONFromAsset(appContext, appContext.getString(R.string.GLOBAL_EMOJIS_JSON)));
            jArraySticker = json.getJSONArray("sticker");

            //Store stickers in internal storage and corresponding file path in a map
            for (int i = 0; i < jArraySticker.length(); i++) {
                JSONObject oneObject = jArraySticker.getJSONObject(i);

                // Pulling items from the array
                value = oneObject.getString("image_url");
                String group_id = oneObject.getString("group_id");
                String image_id = oneObject.getString("image_id");
                // Drops the first character of image_id to form the asset name, so "a5.png" looks
                // up 5.png, while the saved file and keys keep the full "a5.png".
                String image_id_simple = oneObject.getString("image_id").substring(1);

                if (i == 0) {
                    First_Group_ID = group_id;
                }
                list.add(group_id);

                appDir = appContext.getFilesDir();

                // The asset path is recommended_folder/group_id/S/<image_id_simple>; the per-group
                // asset loader uses an L folder instead.
                InputStream is = appContext.getAssets().open(appContext.getString(R.string.recommended_folder) + "/" + group_id + "/S/" + image_id_simple);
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

                // Saved as group_id_image_id with the full image_id, the same name
                // SetServerResponseInstanceMapGlobal_fromAppMemory later rebuilds.
                fos = appContext.openFileOutput(group_id + "_" + image_id, Context.MODE_PRIVATE);
                try {
                    fos.write(baf.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
                String absoluteFileName = appDir.getAbsolutePath() + "/" + group_id + "_"
                        + image_id;

                sticker_dictionary_url_global.put(group_id + "_" + image_id, value);
                sticker_dictionary_filePath_global.put(group_id + "_" + image_id, absoluteFileName);
                sticker_dictionary_group_ids_global.put(group_id + "_" + image_id, group_id);

                // Called inside the loop, once per entry, each time with the whole parsed object
                // rather than only the current entry.
                Util.writeGlobalJson(json, appContext);
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

    /**
     * Works like SetServerResponseInstanceMap: one try covers the loop, image_id loses its last
     * extension, and the first failure ends processing. Results go to the static global maps
     * instead of an instance, and errors are only logged.
     */
    public static void SetServerResponseInstanceMapGlobal_fromServer(JSONObject _json, Context appContext) {
        ServerResponseContextRecommended sc = new ServerResponseContextRecommended();
        sticker_dictionary_url_global = new LinkedHashMap<>();
        sticker_dictionary_filePath_global = new LinkedHashMap<>();
        sticker_dictionary_group_ids_global = new LinkedHashMap<>();
        String value, status_code, message;
        FileOutputStream fos;
        JSONArray jArraySticker = null;
        File appDir = appContext.getFilesDir();

        try {
            JSONObject json = _json;
            jArraySticker = json.getJSONArray("sticker");
            status_code = json.getJSONObject("status").getString("code");
            message = json.getJSONObject("status").getString("message");
            sc.status_code = status_code;
            sc.status_message = message;

            //Store stickers in internal storage and corresponding file path in a map
            for (int i = 0; i < jArraySticker.length(); i++) {
                JSONObject oneObject = jArraySticker.getJSONObject(i);

                // Pulling items from the array
                value = oneObject.getString("image_url");
                String group_id = oneObject.getString("group_id");
                String image_id = oneObject.getString("image_id").replaceFirst("[.][^.]+$", "");

                if (i == 0) {
                    First_Group_ID = group_id;
                }

                appDir = appContext.getFilesDir();

                File directory = new File(Constants.APP_RECOMMENDED_STICKERS_STORE_RELATIVE_PATH);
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

                fos = appContext.openFileOutput(group_id + "_" + image_id, Context.MODE_PRIVATE);
                try {
                    fos.write(baf.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
                String absoluteFileName = appDir.getAbsolutePath() + "/" + group_id + "_"
                        + image_id;

                sticker_dictionary_url_global.put(group_id + "_" + image_id, value);
                sticker_dictionary_filePath_global.put(group_id + "_" + image_id, absoluteFileName);
                sticker_dictionary_group_ids_global.put(group_id + "_" + image_id, group_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the per-group JSON recommended_folder/group_id_json from assets and copies each listed
     * image into internal storage. It returns maps keyed by bare image_id in HashMaps, so
     * iteration order does not follow the JSON. Any exception makes it return null, though files
     * already copied stay on disk.
     */
    public static ServerResponseContextRecommended GetServerResponseInstanceMap_FromAssets(Context appContext, String group_id_json) {
        ServerResponseContextRecommended sc = new ServerResponseContextRecommended();
        sc.sticker_dictionary_url = new HashMap<>();
        sc.sticker_dictionary_filePath = new HashMap<>();
        sc.sticker_dictionary_group_ids = new HashMap<>();
        String value;
        FileOutputStream fos;
        JSONArray jArraySticker = null;
        File appDir = appContext.getFilesDir();

        try {


            JSONObject json = new JSONObject(Util.loadJSONFromAsset(appContext, appContext.getString(R.string.recommended_folder) + "/" + group_id_json));
            jArraySticker = json.getJSONArray("sticker");

            //Store stickers in internal storage and corresponding file path in a map
            for (int i = 0; i < jArraySticker.length(); i++) {
                JSONObject oneObject = jArraySticker.getJSONObject(i);

                // Pulling items from the array
                value = oneObject.getString("image_url");
                String group_id = oneObject.getString("group_id");
                String image_id = oneObject.getString("image_id");
                String image_id_simple = oneObject.getString("image_id").substring(1);
                appDir = appContext.getFilesDir();

                // Opens recommended_folder/group_id/L/<image_id_simple>; a missing asset throws
                // and the method returns null.
                InputStream is = appContext.getAssets().open(appContext.getString(R.string.recommended_folder) + "/" + group_id + "/L/" + image_id_simple);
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

                fos = appContext.openFileOutput(group_id + "_" + image_id, Context.MODE_PRIVATE);
                try {
                    fos.write(baf.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
                String absoluteFileName = appDir.getAbsolutePath() + "/" + group_id + "_"
                        + image_id;

                // Keyed by image_id alone, so of two entries with the same image_id only the later
                // one's URL, path and group are kept.
                sc.sticker_dictionary_url.put(image_id, value);
                sc.sticker_dictionary_filePath.put(image_id, absoluteFileName);
                sc.sticker_dictionary_group_ids.put(image_id, group_id);

                // Called once per entry with the whole object, passing the same relative asset
                // name the JSON was read from.
                Util.writeGroupJson(json, appContext, appContext.getString(R.string.recommended_folder) + "/" + group_id_json);

            }
        } catch (Exception e) {
            e.printStackTrace();
            sc = null;
        }
        return sc;
    }

    /**
     * Downloads each entry of a server reply into internal storage and returns maps keyed by
     * image_id. It returns null if any step fails, including a group_id that resolveInside
     * rejects.
     */
    public static ServerResponseContextRecommended GetServerResponseInstanceMap_FromServer(JSONObject json, Context appContext) {
        ServerResponseContextRecommended sc = new ServerResponseContextRecommended();
        sc.sticker_dictionary_url = new HashMap<>();
        sc.sticker_dictionary_filePath = new HashMap<>();
        sc.sticker_dictionary_group_ids = new HashMap<>();
        String value, status_code, message;
        FileOutputStream fos;
        JSONArray jArraySticker = null;
        File appDir = appContext.getFilesDir();

        try {
            jArraySticker = json.getJSONArray("sticker");
            status_code = json.getJSONObject("status").getString("code");
            message = json.getJSONObject("status").getString("message");
            sc.status_code = status_code;
            // Status is set before the loop, but a later failure still returns null, so callers do
            // not receive it in that case.
            sc.status_message = message;

            //Store stickers in internal storage and corresponding file path in a map
            for (int i = 0; i < jArraySticker.length(); i++) {
                JSONObject oneObject = jArraySticker.getJSONObject(i);

                // Pulling items from the array
                value = oneObject.getString("image_url");
                String group_id = oneObject.getString("group_id");
                // Unlike the instance and global server loaders, this keeps the extension: "7.png"
                // in group g1 is saved as g1_7.png.
                String image_id = oneObject.getString("image_id");
                appDir = appContext.getFilesDir();

                // group_id must resolve inside the store path; otherwise resolveInside throws
                // IOException and the catch returns null before anything for this entry is
                // downloaded.
                File directory = resolveInside(new File(Constants.APP_RECOMMENDED_STICKERS_STORE_RELATIVE_PATH), group_id);
                // Creates the group folder, and any missing parents, under the store path before
                // the download.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                File file = new File(directory, image_id);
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

                // The bytes go to group_id_image_id in the files directory through openFileOutput,
                // not into the group folder created above.
                fos = appContext.openFileOutput(group_id + "_" + image_id, Context.MODE_PRIVATE);
                try {
                    fos.write(baf.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
                String absoluteFileName = appDir.getAbsolutePath() + "/" + group_id + "_"
                        + image_id;

                sc.sticker_dictionary_url.put(image_id, value);
                sc.sticker_dictionary_filePath.put(image_id, absoluteFileName);
                sc.sticker_dictionary_group_ids.put(image_id, group_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sc = null;
        }


        return sc;
    }

    /**
     * Returns base/name only when its canonical path is base itself or lies beneath it. With base
     * /dravotix/data/recommended_stickers, "abc" resolves to .../recommended_stickers/abc and
     * passes, while "../x" becomes /dravotix/data/x and throws. Appending File.separator stops a
     * sibling such as recommended_stickers2 from matching by prefix. getCanonicalPath also
     * resolves links and can itself throw IOException.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File resolved = new File(base, name);
        String basePath = base.getCanonicalPath();
        String resolvedPath = resolved.getCanonicalPath();
        if (!resolvedPath.equals(basePath) && !resolvedPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid group id: " + name);
        }
        return resolved;
    }

    /**
     * Rebuilds the global maps and group list from the global JSON saved in internal storage,
     * without reading or writing any image. Every exception is swallowed without logging, and the
     * list built so far is returned.
     */
    public static List<String> SetServerResponseInstanceMapGlobal_fromAppMemory(Context appContext) {
        ServerResponseContextRecommended sc = new ServerResponseContextRecommended();
        sticker_dictionary_url_global = new LinkedHashMap<>();
        sticker_dictionary_filePath_global = new LinkedHashMap<>();
        sticker_dictionary_group_ids_global = new LinkedHashMap<>();
        List<String> list = new LinkedList<>();
        String value;
        JSONArray jArraySticker = null;
        File appDir = appContext.getFilesDir();

        try {
            // Reads the JSON under the same resource name the asset loader uses.
            JSONObject json = new JSONObject(Util.loadJSONFromAppMemory(appContext, appContext.getString(R.string.GLOBAL_EMOJIS_JSON)));
            jArraySticker = json.getJSONArray("sticker");

            // Map stickers already saved in internal storage to their file paths
            for (int i = 0; i < jArraySticker.length(); i++) {
                JSONObject oneObject = jArraySticker.getJSONObject(i);

                // Pulling items from the array
                value = oneObject.getString("image_url");
                String group_id = oneObject.getString("group_id");
                String image_id = oneObject.getString("image_id");
                String image_id_simple = oneObject.getString("image_id").substring(1);

                if (i == 0) {
                    First_Group_ID = group_id;
                }
                list.add(group_id);

                appDir = appContext.getFilesDir();

                // No existence check is made, so an entry is mapped even when its file was never
                // written.
                String absoluteFileName = appDir.getAbsolutePath() + "/" + group_id + "_" + image_id;

                sticker_dictionary_url_global.put(group_id + "_" + image_id, value);
                sticker_dictionary_filePath_global.put(group_id + "_" + image_id, absoluteFileName);
                sticker_dictionary_group_ids_global.put(group_id + "_" + image_id, group_id);
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Builds image_id-keyed maps from the group JSON saved in internal storage under
     * group_id_json, with no recommended_folder prefix added. Unlike the asset version it never
     * returns null: on failure it logs and returns the instance with the entries read so far.
     */
    public static ServerResponseContextRecommended GetServerResponseInstanceMap_FromAppMemory(Context appContext, String group_id_json) {
        ServerResponseContextRecommended sc = new ServerResponseContextRecommended();
        sc.sticker_dictionary_url = new HashMap<>();
        sc.sticker_dictionary_filePath = new HashMap<>();
        sc.sticker_dictionary_group_ids = new HashMap<>();
        String value;
        JSONArray jArraySticker = null;
        File appDir = appContext.getFilesDir();

        try {
            JSONObject json = new JSONObject(Util.loadJSONFromAppMemory(appContext, group_id_json));
            jArraySticker = json.getJSONArray("sticker");

            // Map stickers already saved in internal storage to their file paths
            for (int i = 0; i < jArraySticker.length(); i++) {
                JSONObject oneObject = jArraySticker.getJSONObject(i);

                // Pulling items from the array
                value = oneObject.getString("image_url");
                String group_id = oneObject.getString("group_id");
                String image_id = oneObject.getString("image_id");
                String image_id_simple = oneObject.getString("image_id").substring(1);
                appDir = appContext.getFilesDir();

                // This is the same name the per-group asset and server loaders write, computed
                // without checking that the file exists.
                String absoluteFileName = appDir.getAbsolutePath() + "/" + group_id + "_" + image_id;

                sc.sticker_dictionary_url.put(image_id, value);
                sc.sticker_dictionary_filePath.put(image_id, absoluteFileName);
                sc.sticker_dictionary_group_ids.put(image_id, group_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sc;
    }
}
