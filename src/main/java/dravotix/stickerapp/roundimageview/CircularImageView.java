package dravotix.stickerapp.roundimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round ImageView of the top bar that also remembers the path of the image file it shows.
 */
public class CircularImageView extends CircleImageViewNavBar {

    private String mBitmapFilePath;

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getBitmapFilePath() {
        return mBitmapFilePath;
    }

    public void setBitmapFilePath(String bitmapFilePath) {
        mBitmapFilePath = bitmapFilePath;
    }
}
