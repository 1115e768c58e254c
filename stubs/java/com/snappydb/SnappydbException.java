/*
 * Working replacement for SnappyDB (com.snappydb), written here for the JVM host: the served
 * library holds only Android native code. Not the library itself.
 */
package com.snappydb;

/**
 * Thrown by the store, also when a key that is not stored is read.
 */
public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(Throwable cause) {
        super(cause);
    }
}
