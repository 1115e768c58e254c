/*
 * Working replacement for SnappyDB (com.snappydb), written here for the JVM host: the served
 * library holds only Android native code. Not the library itself.
 */
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    /**
     * Opens the store kept in the app's files dir under the given name, creating it if needed.
     */
    public static DB open(Context context, String name) throws SnappydbException {
        return new DB(new File(context.getFilesDir(), name));
    }
}
