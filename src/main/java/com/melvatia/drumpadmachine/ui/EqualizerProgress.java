/*
 * An image view that draws a horizontal progress bar: a full-width background bitmap and, over it,
 * a progress bitmap whose width is the fraction progress/max of the view width. Both bitmaps come
 * from a BitmapCache. The cache tiles a track image, masks a tiled overlay onto it and keeps the
 * results in soft references. bounds is set by onSizeChanged, which must run before drawing gives
 * a visible result. setProgress redraws only when the value changes.
 */
package com.melvatia.drumpadmachine.ui;

import com.drumpad.machine.maker.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.utils.Logger2;

import java.lang.ref.SoftReference;

public class EqualizerProgress extends AppCompatImageView {

    /**
     * bounds covers the whole view; progressBounds is reused on every draw to avoid allocating a
     * Rect per frame.
     */
    Rect bounds = new Rect();
    Rect progressBounds = new Rect();

    /**
     * Views may share one cache through setBitmapCache. A cached bitmap is reused only when
     * the requested size matches exactly.
     */
    BitmapCache bitmapCache = new BitmapCache();

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private long max = 0;
    /**
     * With max at 0 or below, nothing is filled.
     */
    private long progress = 0;

    public EqualizerProgress(Context context) {
        super(context);
    }

    public EqualizerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualizerProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBitmapCache(BitmapCache bitmapCache) {
        // Views sharing one cache also share its single bitmap per kind, so views of different
        // sizes make each other rebuild their bitmaps on every draw.
        this.bitmapCache = bitmapCache;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Bitmap bg = bitmapCache.getBackgroundBitmap(bounds.width(), bounds.height());
        // Source and destination are the same rect, so the bitmap is drawn unscaled at the view's
        // size.
        canvas.drawBitmap(bg, bounds, bounds, paint);

        int w = getProgressWidth();
        if(w>0) {
            progressBounds.set(bounds);
            // The progress bitmap is composed at the filled width itself, so every change in width
            // builds a new one. For example, with width 300, max 200 and progress 50, w is
            // 50*300/200 = 75.
            progressBounds.right = w;
            Bitmap progressBitmap = bitmapCache.getProgressBitmap(progressBounds.width(), progressBounds.height());
            canvas.drawBitmap(progressBitmap, progressBounds, progressBounds, paint);
        }
    }

    public void setMax(long max) {
        // Changing max does not trigger a redraw; the new value shows on the next draw.
        this.max = max;
    }

    public void setProgress(long progress) {
        if(this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    private int getProgressWidth() {
        if(max <= 0) {
            return 0;
        } else {
            // Progress is capped at max, and the product is computed in long before dividing, so
            // large values do not overflow int. A negative progress yields a negative width, which
            // onDraw skips.
            return (int) ( (Math.min(progress, max) * bounds.width() ) / max );
        }
    }

    public static class BitmapCache {

        private static final String logTag = "a";

        Rect bounds = new Rect();

        /**
         * The garbage collector may clear any of these under memory pressure; the next request
         * then rebuilds the bitmap.
         */
        SoftReference<Bitmap> trackRef = null;
        SoftReference<Bitmap> backgroundRef = null;
        SoftReference<Bitmap> progressRef = null;

        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public BitmapCache(){
            // SRC_IN keeps overlay pixels only where the track already drawn is opaque, so the
            // overlay takes on the track's shape.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }

        public Bitmap getTrackBitmap(int w, int h) {
            Bitmap bitmap = getCachedBitmap(trackRef, w, h);
            if(bitmap == null) {
                // The track image is repeated horizontally to fill w by h; this bitmap is the base
                // for both composed bitmaps.
                bitmap = createTiledBitmap(R.drawable.equalizer_track, w, h);
                trackRef = new SoftReference<>(bitmap);
            }
            return bitmap;
        }

        public Bitmap getBackgroundBitmap(int w, int h) {
            Logger2.debug(logTag, String.format("Requested background bitmap with w=%s h=%s", w, h));
            Bitmap bitmap = getCachedBitmap(backgroundRef, w, h);
            // A bitmap of the right size that was recycled elsewhere, for example through a shared
            // cache, is rebuilt instead of drawn.
            if(bitmap == null || bitmap.isRecycled()) {
                Logger2.debug(logTag, String.format("No background bitmap with w=%s h=%s in cache, create new", w, h));
                bitmap = composeBitmap(R.drawable.equalizer_background, w, h);
                backgroundRef = new SoftReference<>(bitmap);
            } else {
                Logger2.debug(logTag, String.format("Requested background bitmap with w=%s h=%s already cached, reused it", w, h));
            }
            return bitmap;
        }

        public Bitmap getProgressBitmap(int w, int h) {
            Logger2.debug(logTag, String.format("Requested progress bitmap with w=%s h=%s", w, h));
            Bitmap bitmap = getCachedBitmap(progressRef, w, h);
            if(bitmap == null || bitmap.isRecycled()) {
                Logger2.debug(logTag, String.format("No progress bitmap with w=%s h=%s in cache, create new", w, h));
                bitmap = composeBitmap(R.drawable.equalizer_progress, w, h);
                progressRef = new SoftReference<>(bitmap);
            } else {
                Logger2.debug(logTag, String.format("Requested progress bitmap with w=%s h=%s already cached, reused it", w, h));
            }
            return bitmap;
        }



        private Bitmap createTiledBitmap(int resId, int width, int height) {
            final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            BitmapDrawable tiled = new BitmapDrawable(
                    DrumPadMachineApplication.getInstance().getResources(),
                    drawableToBitmap(AppUtils.getDrawableById(resId)));
            // Only horizontal repetition is set, so the image repeats along the bar's length.
            tiled.setTileModeX(Shader.TileMode.REPEAT);
            bounds.set(0,0, width, height);
            tiled.setBounds(bounds);
            tiled.draw(canvas);
            return result;
        }

        private Bitmap composeBitmap(int overlayResId, int width, int height) {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            // bounds is scratch space shared with createTiledBitmap, which sets it to the same
            // width and height, so the draws below still use the right rect.
            bounds.set(0, 0, width, height);

            Bitmap background = getTrackBitmap(width, height);
            // The track must be drawn first: the masked overlay that follows relies on the track's
            // alpha already being in the canvas.
            canvas.drawBitmap(background, bounds, bounds, backgroundPaint);

            Bitmap overlay = createTiledBitmap(overlayResId, width, height);
            canvas.drawBitmap(overlay, bounds, bounds, maskPaint);
            return result;
        }

        private Bitmap drawableToBitmap (Drawable drawable) {
            // A bitmap drawable hands back its own bitmap; any other drawable is drawn into a new
            // bitmap at its intrinsic size.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable)drawable).getBitmap();
            }

            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);

            return bitmap;
        }

        private Bitmap getCachedBitmap(SoftReference<Bitmap> ref, int w, int h) {
            Bitmap bitmap = ref!=null ?  ref.get() : null;
            if(bitmap !=null ) {
                if(bitmap.getWidth()==w && bitmap.getHeight()==h) {
                    return bitmap;
                } else {
                    // A held bitmap of another size is recycled at once and null is returned, so
                    // the caller builds a replacement; the old bitmap can no longer be drawn.
                    bitmap.recycle();
                }
            }
            return null;
        }
    }

}
