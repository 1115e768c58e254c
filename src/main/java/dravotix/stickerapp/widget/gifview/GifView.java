/*
 * Plays an animated Movie inside an ImageView by drawing the frame for the current time on each
 * draw pass and then asking for another pass. The Movie can come from an asset name, a file path
 * or a stream, or be passed in directly. onMeasure derives the scale factors sx and sy from the
 * measured size and the movie size, and onDraw applies them before painting. moviestart keeps the
 * uptime of the first drawn frame, so each later frame is chosen relative to it. The string fields
 * are plain values carried with the view for callers.
 */
package dravotix.stickerapp.widget.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends ImageView implements Cloneable {

    private Movie movie;
    /**
     * Uptime in ms of the first frame drawn; 0 means not started yet, and onDraw sets it on its
     * first pass.
     */
    private long moviestart;
    private float sx, sy;
    private String GIFUrl;
    private String GIFFilePath;
    private String CartoonFilePath;
    private String GroupID;

    public GifView(Context context) throws IOException {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) throws IOException {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) throws IOException {
        super(context, attrs, defStyle);
    }
    /**
     * Opens the named file from the app assets. If opening fails, the error is printed and the
     * previous movie stays.
     */
    public void init(String gifname) {
        try {
            InputStream is = this.getResources().getAssets().open(gifname);
            setMovie(Movie.decodeStream(is));
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void initFile(String filePath) {
        try {
            setMovie(Movie.decodeFile(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initImage(String image_name){
    }

    /**
     * The caller keeps ownership of the stream, and it is not closed here.
     */
    public void init(InputStream is) {
        setMovie(Movie.decodeStream(is));
    }

    public void init(Movie movie) {
        this.movie = movie;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Applies the factors from onMeasure so the movie's own pixel size fills the view.
            // Until a movie has been measured, both factors are 0.
            canvas.scale(sx, sy);
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.WHITE);
            // Paints the whole canvas white behind the frame.
            canvas.drawPaint(p);
            canvas.drawCircle(sx / 2, sy / 2, 50f, p);
            super.onDraw(canvas);
            long now = SystemClock.uptimeMillis();

            Paint paint = new Paint();
            paint.setAntiAlias(true);


            if (moviestart == 0) {
                moviestart = now;
            }
            int relTime;

            try {
                // Finds the position within the loop: with moviestart 1000, now 3500 and a 1000 ms
                // movie, relTime is 500. With no movie, or a duration of 0, this line throws and
                // the empty catch skips the frame.
                relTime = (int) ((now - moviestart) % getMovie().duration());
                getMovie().setTime(relTime);

                getMovie().draw(canvas, 0f, 0f);
                // Schedules the next draw so the animation keeps moving. It is reached only after
                // a frame was drawn.
                invalidate();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            // Ratio of the size just measured to movie size: a 300 px wide view with a 100 px
            // movie gives 3. Without a movie the old values stay, which are 0 at first.
            sx = (float) getMeasuredWidth() / (float) getMovie().width();
            sy = (float) getMeasuredHeight() / (float) getMovie().height();
        } catch (Exception e) {
        }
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

    public Movie getMovie() {
        return movie;
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {

        // Object.clone makes a shallow copy, so the copy shares the same Movie and string
        // references.
        return super.clone();
    }

    public String getCartoonFilePath() {
        return CartoonFilePath;
    }

    public void setCartoonFilePath(String cartoonFilePath) {
        CartoonFilePath = cartoonFilePath;
    }

    public String getGroupID() {
        return GroupID;
    }

    public void setGroupID(String groupID) {
        GroupID = groupID;
    }
}
