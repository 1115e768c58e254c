/*
 * Working replacement for android-gif-drawable (pl.droidsonroids.gif), written here for the JVM
 * host: the served library holds only Android native code. Not the library itself.
 */
package pl.droidsonroids.gif;

import java.io.IOException;

public class GifIOException extends IOException {

    public final GifError reason;

    GifIOException(GifError reason) {
        super(reason.name());
        this.reason = reason;
    }
}
