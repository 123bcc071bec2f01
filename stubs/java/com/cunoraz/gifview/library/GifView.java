// Stand-in for the GifView library (com.cunoraz.gifview), which is not served here: a View that
// shows the GIF resource it is given and plays or pauses it. Frames come from android.graphics.Movie;
// where Movie cannot decode (e.g. under Robolectric) the first frame is shown as a still bitmap.
package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    private int gifResource;
    private Movie movie;
    private Bitmap still;
    /**
     * Starts false, so a GIF holds its first frame until play() is called; the library's GifView
     * plays as soon as it has a resource unless it was set paused.
     */
    private boolean playing;
    private long playStart;
    private int pausedAt;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attributes reach only View, so gif or paused set in layout XML do nothing here; the
        // library's GifView reads both.
        super(context, attrs, defStyleAttr);
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(int resId) {
        gifResource = resId;
        byte[] bytes = readResource(resId);
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        still = movie == null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        pausedAt = 0;
        requestLayout();
        invalidate();
    }

    public int getGifResource() {
        return gifResource;
    }

    public void play() {
        if (!playing) {
            playing = true;
            playStart = SystemClock.uptimeMillis() - pausedAt;
            invalidate();
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            pausedAt = frameTime();
        }
    }

    private byte[] readResource(int resId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = getResources().openRawResource(resId)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private int frameTime() {
        int duration = movie == null || movie.duration() <= 0 ? 1000 : movie.duration();
        return (int) ((SystemClock.uptimeMillis() - playStart) % duration);
    }

    private int gifWidth() {
        return movie != null ? movie.width() : still != null ? still.getWidth() : 0;
    }

    private int gifHeight() {
        return movie != null ? movie.height() : still != null ? still.getHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(gifWidth(), widthMeasureSpec), resolveSize(gifHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = gifWidth();
        int height = gifHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Scaled to fit and centred in the view.
        float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        canvas.save();
        canvas.translate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        canvas.scale(scale, scale);
        if (movie != null) {
            movie.setTime(playing ? frameTime() : pausedAt);
            movie.draw(canvas, 0, 0);
        } else {
            canvas.drawBitmap(still, 0, 0, null);
        }
        canvas.restore();
        if (playing && movie != null) {
            postInvalidateOnAnimation();
        }
    }
}
