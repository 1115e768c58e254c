/*
 * Working replacement for SnappyDB (com.snappydb), written here for the JVM host: the served
 * library holds only Android native code. Not the library itself.
 */
package com.snappydb;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A key-value store kept as one properties file; values are held as JSON text written by Gson.
 * Every put and del writes the file through, so the store outlives the process.
 */
public class DB {

    private static final Gson GSON = new Gson();

    private final File file;
    private final TreeMap<String, String> entries = new TreeMap<>();

    DB(File file) throws SnappydbException {
        this.file = file;
        if (file.exists()) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new SnappydbException(e);
            }
            for (String key : properties.stringPropertyNames()) {
                entries.put(key, properties.getProperty(key));
            }
        }
    }

    public void put(String key, Object value) throws SnappydbException {
        entries.put(key, GSON.toJson(value));
        write();
    }

    public void putBoolean(String key, boolean value) throws SnappydbException {
        put(key, value);
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        return GSON.fromJson(read(key), className);
    }

    public boolean getBoolean(String key) throws SnappydbException {
        return GSON.fromJson(read(key), Boolean.class);
    }

    public void del(String key) throws SnappydbException {
        entries.remove(key);
        write();
    }

    public KeyIterator allKeysIterator() throws SnappydbException {
        return new KeyIterator(entries.keySet().toArray(new String[0]));
    }

    public void close() throws SnappydbException {
    }

    private String read(String key) throws SnappydbException {
        String json = entries.get(key);
        if (json == null) {
            throw new SnappydbException("Nothing stored under the key " + key);
        }
        return json;
    }

    private void write() throws SnappydbException {
        Properties properties = new Properties();
        properties.putAll(entries);
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new SnappydbException(e);
        }
    }
}
