/*
 * Working replacement for android-gif-drawable (pl.droidsonroids.gif), written here for the JVM
 * host: the served library holds only Android native code. Not the library itself.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows GifDrawables like any other drawable.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
