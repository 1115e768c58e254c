/*
 * Process-wide application object that starts third-party SDKs, lazily hands out one analytics
 * tracker, and snapshots the shared server-response map to private storage. The framework calls
 * attachBaseContext first, which installs MultiDex, and then onCreate, which starts Fabric with
 * the Twitter and Crashlytics kits and then the Facebook SDK. persistAppState reads
 * StorageHandler's static map, writes per-entry properties files plus an index file, and records
 * the index path and a saved flag in the default shared preferences for later reads.
 */
package dravotix.stickerapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import dravotix.stickerapp.context.ServerResponseContext;
import dravotix.stickerapp.other.Constants;
import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.storage.CustomPropertiesFile;
import dravotix.stickerapp.storage.StorageHandler;

public class StickerApp extends Application {
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    /**
     * Null until the first getDefaultTracker call, then reused for the life of the process.
     */
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        // Both kits are registered in one Fabric.with call, with Twitter configured from the two
        // key constants above.
        Fabric.with(this, new Twitter(authConfig), new Crashlytics());
        FacebookSdk.sdkInitialize(this);
    }

    /**
     * Synchronized on the application instance so that concurrent first calls create only one
     * tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (this.mTracker == null) {
            this.mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return this.mTracker;
    }

    public Context getGlobalApplicationContext() {
        return getApplicationContext();
    }

    /**
     * For each map entry, four properties files are written, named from the entry key; with two
     * entries that is eight files plus the index.
     */
    public void persistAppState() {
        // Index mapping each original key to its safe file-name stem, so the per-entry files can
        // be found again from the key.
        CustomPropertiesFile filename_propertiesfilesKey = new CustomPropertiesFile();
        File appDir = getFilesDir();
        if (StorageHandler.get_serverResponseMap() != null) {
            try {
                for (Map.Entry<String, ServerResponseContext> entry : StorageHandler.get_serverResponseMap().entrySet()) {
                    ServerResponseContext context = entry.getValue();
                    // The same getSafeFileName result prefixes all four files of this entry, so
                    // they share one stem that matches the index value.
                    filename_propertiesfilesKey.put(entry.getKey(), Util.getSafeFileName(entry.getKey()));
                    Properties sticker_dictionary_url_propertiesKey = new Properties();
                    // Copied entry by entry into a Properties; since Properties is a Hashtable, a
                    // null key or value would throw NullPointerException here.
                    for (Map.Entry<String, String> urlEntry : context.sticker_dictionary_url.entrySet()) {
                        sticker_dictionary_url_propertiesKey.put(urlEntry.getKey(), urlEntry.getValue());
                    }
                    // MODE_PRIVATE: the file is readable by this app only and is
                    // overwritten, not appended.
                    try (FileOutputStream out = openFileOutput(Util.getSafeFileName(entry.getKey()) + "_sticker_dictionary_url.properties", MODE_PRIVATE)) {
                        // With a null comment, store writes no comment line of its own, only the
                        // timestamp line it always adds.
                        sticker_dictionary_url_propertiesKey.store(out, null);
                    }
                    Properties cartoon_dictionary_propertiesKey = new Properties();
                    for (Map.Entry<String, String> cartoonEntry : context.cartoon_dictionary.entrySet()) {
                        cartoon_dictionary_propertiesKey.put(cartoonEntry.getKey(), cartoonEntry.getValue());
                    }
                    try (FileOutputStream out = openFileOutput(Util.getSafeFileName(entry.getKey()) + "_cartoon_dictionary.properties", MODE_PRIVATE)) {
                        cartoon_dictionary_propertiesKey.store(out, null);
                    }
                    Properties sticker_dictionary_filePath_propertiesKey = new Properties();
                    for (Map.Entry<String, String> filePathEntry : context.sticker_dictionary_filePath.entrySet()) {
                        sticker_dictionary_filePath_propertiesKey.put(filePathEntry.getKey(), filePathEntry.getValue());
                    }
                    try (FileOutputStream out = openFileOutput(Util.getSafeFileName(entry.getKey()) + "_sticker_dictionary_filePath.properties", MODE_PRIVATE)) {
                        sticker_dictionary_filePath_propertiesKey.store(out, null);
                    }
                    Properties cartoon_dictionary_filePath_propertiesKey = new Properties();
                    for (Map.Entry<String, String> cartoonFilePathEntry : context.cartoon_dictionary_filePath.entrySet()) {
                        cartoon_dictionary_filePath_propertiesKey.put(cartoonFilePathEntry.getKey(), cartoonFilePathEntry.getValue());
                    }
                    try (FileOutputStream out = openFileOutput(Util.getSafeFileName(entry.getKey()) + "_cartoon_dictionary_filePath.properties", MODE_PRIVATE)) {
                        cartoon_dictionary_filePath_propertiesKey.store(out, null);
                    }
                }
                // The index is written after the loop, so it reaches disk only if every per-entry
                // file was written without an IOException.
                try (FileOutputStream out = openFileOutput(Constants.APP_PERSISTANT_STATE_STORAGE_FILE_NAME, MODE_PRIVATE)) {
                    filename_propertiesfilesKey.store(out, null);
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // The absolute index path is stored even when the map is empty, in which case the
                // index file holds no keys.
                editor.putString("data_root.properties", appDir.getPath() + "/" + Constants.APP_PERSISTANT_STATE_STORAGE_FILE_NAME);
                // The flag is true only when at least one entry was saved; an empty map stores
                // false.
                if (StorageHandler.get_serverResponseMap().size() > 0) {
                    editor.putBoolean("is_app_state_saved", true);
                } else {
                    editor.putBoolean("is_app_state_saved", false);
                }
                editor.apply();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A null map writes no files; only the saved flag is cleared.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_app_state_saved", false);
            editor.apply();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files are
        // loadable by the time the SDKs start.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
