/*
 * Shows a GIF or a still image in a GifImageView from android-gif-drawable. The current
 * GifDrawable is kept in gifFromPath so callers can reach it through getGifDrawable. initFile can
 * round the GIF's corners, and it falls back to a plain drawable when the file is not a GIF. The
 * init methods that take a GIF set gifFromPath before handing it to the view, while the image
 * methods change only what the view shows. The other fields are plain values carried with the
 * view.
 */
package dravotix.stickerapp.widget.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.GifImageView;

public class GifViewRound extends GifImageView {

    private GifDrawable gifFromPath;
    private String CartoonFilePath;
    private String GIFUrl;
    private String GIFFilePath;
    private String ImageID;
    private String GroupID;

    /**
     * Boxed, so it stays null until setIsDeletable is called.
     */
    private Boolean isDeletable;

    public GifViewRound(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifViewRound(Context context) {
        super(context);
    }


    public String getGIFUrl() {
        return GIFUrl;
    }

    public void setGIFUrl(String GIFUrl) {
        this.GIFUrl = GIFUrl;
    }

    public String getGIFFilePath() {
        return GIFFilePath;
    }

    public void setGIFFilePath(String GIFFilePath) {
        this.GIFFilePath = GIFFilePath;
    }

    public String getGroupID() {
        return GroupID;
    }

    public void setGroupID(String groupID) {
        GroupID = groupID;
    }

    public void initFile(String filePath,boolean isRound) {
        try {
            // A null path clears the view and leaves gifFromPath as it was.
            if (filePath == null) {
                setImageDrawable(null);
            } else {
                gifFromPath = new GifDrawable(filePath);
                if (isRound) {
                    // Uses a radius larger than any image side, so the corners get as much
                    // rounding as the drawable can show.
                    gifFromPath.setCornerRadius(1000000000f);
                }

                setImageDrawable(getGifDrawable());
            }
        } catch (GifIOException ex) {
            // Not a GIF: fall back to a plain drawable decoded from the same file
            if (ex.reason == GifError.NOT_GIF_FILE) {
                Drawable mDefaultCover = Drawable.createFromPath(filePath);
                setImageDrawable(mDefaultCover);
            }
        } catch (IOException e) {
            // Handles read errors that are not a GifIOException, which the catch above takes first
            // because it extends IOException. A GifIOException with a reason other than
            // NOT_GIF_FILE changes nothing.
            e.printStackTrace();
        }
    }

    public void init(String gifname) {
        try {
            gifFromPath = new GifDrawable(getResources().getAssets(), gifname);
            setImageDrawable(getGifDrawable());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the drawable as given, without any corner rounding.
     */
    public void init(GifDrawable gifDrawable) {
        gifFromPath = gifDrawable;
        setImageDrawable(getGifDrawable());


    }

    public void init(Drawable drawable) {

        // Only a GifDrawable updates gifFromPath. Any other drawable is shown while getGifDrawable
        // still returns the earlier GIF.
        if (drawable instanceof GifDrawable){

            GifDrawable dr=(GifDrawable)drawable;
            init(dr);
        }else {
            setImageDrawable(drawable);
        }
    }

    public GifDrawable getGifDrawable() {
        return gifFromPath;
    }

    public String getCartoonFilePath() {
        return CartoonFilePath;
    }

    public void setCartoonFilePath(String cartoonFilePath) {
        CartoonFilePath = cartoonFilePath;
    }

    public void initImage(int resId){
        setImageResource(resId);
    }

    public void initImage_fromFile(String filepath){
        // Decodes the whole file into a Bitmap; gifFromPath is left unchanged here as well.
        Bitmap myBitmap = BitmapFactory.decodeFile(filepath);
        setImageBitmap(myBitmap);
    }

    public String getImageID() {
        return ImageID;
    }

    public void setImageID(String imageID) {
        ImageID = imageID;
    }

    public Boolean getIsDeletable() {
        return isDeletable;
    }

    public void setIsDeletable(Boolean isDeletable) {
        this.isDeletable = isDeletable;
    }
}
