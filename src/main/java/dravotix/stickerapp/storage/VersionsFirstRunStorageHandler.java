/*
 * Records, for each app version code, whether the cards and emojis first-run flags are set, in two
 * SnappyDB stores named by string resources. Each method looks up the installed versionCode, opens
 * the matching store, and reads or writes one boolean under that code as a string key. It then
 * closes the store in a finally block. Both readers default to true, so if the lookup, opening or
 * reading throws, the result is treated as a first run. A single lazily created instance keeps the
 * first Context it was given.
 */
package dravotix.stickerapp.storage;

import android.content.Context;
import android.content.pm.PackageManager;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import dravotix.stickerapp.R;

public class VersionsFirstRunStorageHandler {


    /**
     * Created on the first getInstance call; Context arguments passed on later calls are ignored.
     */
    private static VersionsFirstRunStorageHandler instance;
    private Context mContext;


    public static VersionsFirstRunStorageHandler getInstance(Context _context) {
        if (instance == null) {
            instance = new VersionsFirstRunStorageHandler(_context);
        }
        return instance;
    }

    private VersionsFirstRunStorageHandler(Context _context) {
        this.mContext = _context;
    }

    private DB openVersionsEmojisDB() throws SnappydbException {
        return DBFactory.open(this.mContext, this.mContext.getString(R.string.VERSION_FIRSTRUN_EMOJIS_DB));
    }

    private DB openVersionCardsDB() throws SnappydbException {
        return DBFactory.open(this.mContext, this.mContext.getString(R.string.VERSION_FIRSTRUN_CARDS_DB));
    }

    public void setVersionFirstRunCards(Boolean firstRun) {
        DB db = null;
        try {
            // versionCode is read fresh on each call, so after an app update the same call writes
            // a new key. For example, version 12 writes key "12" and leaves the flags of earlier
            // versions in the store.
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            db = openVersionCardsDB();
            db.putBoolean(String.valueOf(versionCode), firstRun);
        } catch (SnappydbException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like setVersionFirstRunCards, but on the emoji store and with a primitive boolean.
     */
    public void setVersionFirstRunEmojis(boolean firstRun) {
        DB db = null;
        try {
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            db = openVersionsEmojisDB();
            db.putBoolean(String.valueOf(versionCode), firstRun);
        } catch (SnappydbException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isFirstRunCardsForCurrentVersion() {
        // True is returned unless a stored value is read successfully; only that stored value can
        // make the result false.
        boolean _isFirstRunForVersion = true;
        DB db = null;
        try {
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            db = openVersionCardsDB();
            _isFirstRunForVersion = db.getBoolean(String.valueOf(versionCode));
        } catch (SnappydbException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
        return _isFirstRunForVersion;
    }

    /**
     * Reads the emoji store with the same default-true rule as isFirstRunCardsForCurrentVersion.
     */
    public boolean isFirstRunEmojisForCurrentVersion() {
        boolean _isFirstRunForVersion = true;
        DB db = null;
        try {
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            db = openVersionsEmojisDB();
            _isFirstRunForVersion = db.getBoolean(String.valueOf(versionCode));
        } catch (SnappydbException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
        return _isFirstRunForVersion;
    }
}
