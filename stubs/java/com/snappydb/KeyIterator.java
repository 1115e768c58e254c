/*
 * Working replacement for SnappyDB (com.snappydb), written here for the JVM host: the served
 * library holds only Android native code. Not the library itself.
 */
package com.snappydb;

import java.util.Arrays;

/**
 * Walks the keys a store held when it was made, in sorted order.
 */
public class KeyIterator {

    private final String[] keys;
    private int position;

    KeyIterator(String[] keys) {
        this.keys = keys;
    }

    public boolean hasNext() {
        return position < keys.length;
    }

    /**
     * Returns up to max keys, fewer at the end.
     */
    public String[] next(int max) {
        int end = Math.min(keys.length, position + max);
        String[] batch = Arrays.copyOfRange(keys, position, end);
        position = end;
        return batch;
    }

    public void close() {
    }
}
