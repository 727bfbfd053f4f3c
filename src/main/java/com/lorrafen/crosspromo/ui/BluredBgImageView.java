/*
 * Draws a blurred, downscaled copy of the view's current bitmap as its background, behind the
 * image itself, which stays fit-centered. Each of the three image setters funnels into
 * applyBlurBackground. If the view has no measured size yet, that call registers a one-shot
 * global-layout listener and retries after layout; awaitingLayout keeps at most one such listener
 * pending. Detaching from the window drops both the background and the image.
 */
package com.lorrafen.crosspromo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

import com.lorrafen.util.BitmapBlur;

public class BluredBgImageView extends AppCompatImageView {

    /**
     * True while a global-layout listener is registered and has not yet fired, so repeated image
     * sets before layout do not stack listeners.
     */
    private boolean awaitingLayout;

    public BluredBgImageView(Context context) {
        super(context);
    }

    public BluredBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BluredBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Ignores the requested type, so the foreground image is always letterboxed inside the
        // view and the blurred background shows around it.
        super.setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        applyBlurBackground(getDrawable());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyBlurBackground(getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyBlurBackground(getDrawable());
    }

    /**
     * Only BitmapDrawables are blurred; once the view is measured, any other non-blank drawable
     * leaves the current background unchanged.
     */
    private void applyBlurBackground(Drawable drawable) {
        if (isBlankDrawable(drawable)) {
            return;
        }

        if (hasMeasuredSize()) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();
                Bitmap backgroundBitmap = createBlurredBitmap(originalBitmap);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
                setBackground(bitmapDrawable);
            }
        } else {
            if (awaitingLayout) {
                return;
            } else {
                awaitingLayout = true;
            }
            // Wait until the view has been laid out and measured
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener runs only once. The retry reads getDrawable()
                    // afresh, so it blurs whatever image is set by then, not necessarily the one
                    // that started the wait.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    awaitingLayout = false;
                    applyBlurBackground(getDrawable());
                }
            });
        }
    }

    private boolean isBlankDrawable(Drawable drawable) {
        if (drawable == null) {
            return true;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A recycled bitmap can be neither drawn nor scaled, so it counts as blank, just like
            // a missing one.
            return bitmap == null || bitmap.isRecycled();
        } else {
            return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearBackground();
    }

    private void clearBackground() {
        setBackground(null);
        // This goes through the setImageDrawable override, but a null drawable is blank, so no new
        // background is built.
        setImageDrawable(null);
    }

    private boolean hasMeasuredSize() {
        return getMeasuredWidth() != 0 && getMeasuredHeight() != 0;
    }

    private Bitmap createBlurredBitmap(Bitmap originalBitmap) {
        final int BLUR_RADIUS = 25;
        final float SCALE = 1 / 8f;

        // Scales to an eighth of the measured size and truncates: a 1080x1920 view gives a 135x240
        // bitmap to blur, which the background drawable then stretches over the view's bounds.
        int w = (int) (getMeasuredWidth() * SCALE);
        int h = (int) (getMeasuredHeight() * SCALE);
        Bitmap small = Bitmap.createScaledBitmap(originalBitmap, w, h, true);
        Bitmap blurredBitmap = BitmapBlur.blur(small, BLUR_RADIUS, false);
        small.recycle();
        return blurredBitmap;
    }

}
