/*
 * Each draw rebuilds one reused Path as a circle centred in the view, with a radius of half the
 * shorter side, clips the canvas to it and lets the normal ImageView drawing run inside that clip.
 */
package dravotix.stickerapp.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that draws its image clipped to the largest circle that fits the view.
 */
public class CircleImageViewNavBar extends AppCompatImageView {

    private final Path mClipPath = new Path();

    public CircleImageViewNavBar(Context context) {
        super(context);
    }

    public CircleImageViewNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageViewNavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClipPath.reset();
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from reaching later drawing; a 200 by 100 view clips to a
        // circle of radius 50 at (100, 50).
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
