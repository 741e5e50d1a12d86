package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garnelix.harmonyhub.R;

/**
 * Plays a GIF resource through Movie, scaled to fit the view and centred, looping by uptime.
 * Constructors do not load a movie, so setGIFResource or getGIFResource must run before the first
 * draw.
 */
public class GifView extends View {
    private static final String TAG = "GifView";
    private int gifId = -1;
    /**
     * mMovie object containing the GIF information
     */
    public Movie mMovie;
    /**
     * store start time of gif
     */
    public long movieStart;
    /**
     * width of control view
     */
    private int mWidth;
    /**
     * height of control view
     */
    private int mHeight;

    /**
     * Parameterized constructor for gif view
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Parameterized constructor for gif view
     * @param context
     * @param attrs
     */
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Parameterized constructor for gif view
     * @param context
     */
    public GifView(Context context) {
        super(context);
    }

    /**
     * initialize gif view
     */
    private void initializeView() {
        // Movie drawing is done on a software layer, which this view forces before decoding.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mMovie = Movie.decodeStream(getContext().getResources().openRawResource(getGIFResource()));
        // if no duration, then not an animated gif
        if (mMovie.duration() == 0)
            return;

        Log.i(TAG, "gif animation duration: " + mMovie.duration());
        invalidate();
    }

    /**
     * this getter method gets the gif resource
     *
     * @return
     */
    public int getGIFResource() {
        // -1 means no resource chosen; the first read loads the default pair-remote GIF and
        // decodes it as a side effect.
        if (gifId == -1) {
            this.setGIFResource(R.drawable.pairremote_hops);
        }
        return gifId;
    }

    /**
     * draw gif view
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        super.onDraw(canvas);
        // Uniform scale keeps the aspect ratio. Example: a 200x100 view and a 100x100 GIF give
        // scalex 2, scaley 1, so scale 1.
        float scalex = this.getWidth() / (float) mMovie.width();
        float scaley = this.getHeight() / (float) mMovie.height();
        float scale = Math.min(scalex, scaley);
        canvas.scale(scale, scale);
        // Translation is in scaled units, so the view size is divided by scale before centring; in
        // the example tx is (200 - 100) / 2 = 50.
        float tx = (this.getWidth() / scale - mMovie.width()) / 2;
        float ty = (this.getHeight() / scale - mMovie.height()) / 2;
        canvas.translate(tx, ty);

        // If no duration, then not an animated gif
        if (mMovie.duration() == 0)
            return;

        int relTime = 0;
        int mMoviewidth = mMovie.width(), mMovieheight = mMovie.height();
        long curTime = SystemClock.uptimeMillis();
        // Check if the gif has started
        if (movieStart == 0) {
            movieStart = curTime;
        }

        if (mMovie != null) {

            // compute the relative time, used to show a particular frame.
            // modulo causes the animation to repeat when it reaches the end
            relTime = (int) ((curTime - movieStart) % mMovie.duration());

            // Draw the current frame
            mMovie.setTime(relTime);
            mMovie.draw(canvas, 0, 0);
            // Requesting another draw each frame keeps the animation running while the view is
            // shown.
            invalidate();
        }

    }

    /**
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * method to set gif resource
     * @param resId
     */
    public void setGIFResource(int resId) {
        this.gifId = resId;
        // Each call decodes the resource again into a new Movie; movieStart is kept, so the loop
        // phase carries over.
        initializeView();
    }
}
