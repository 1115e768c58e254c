/*
 * Working replacement for android-gif-drawable (pl.droidsonroids.gif), written here for the JVM
 * host: the served library holds only Android native code. Not the library itself.
 */
package pl.droidsonroids.gif;

public enum GifError {
    /** The data does not begin with a GIF signature. */
    NOT_GIF_FILE
}
