/*
 * Turns touches on a padded surface into an effect position from 0 to 1 on each axis, with y
 * rising upward, and draws a crosshair and a pointer icon there on a background render thread.
 * Each touch is clamped to the padded area, converted by pixelToFx, stored in fxX/fxY and pushed
 * to a BehaviorSubject, while down and up/cancel go to an optional listener. The render thread is
 * created in surfaceCreated and stopped and joined in surfaceDestroyed, and it reads fxX/fxY,
 * which the UI thread writes, on every pass of its loop.
 */
package com.melvatia.drumpadmachine.ui;

import com.drumpad.machine.maker.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.reactivex.Observable;

import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.utils.CommonUtils;

public class FXTouchPanel extends SurfaceView implements SurfaceHolder.Callback {

    private RenderThread renderThread;

    /**
     * Effect position in the 0..1 range, starting at the centre so the pointer is drawn in the
     * middle before any touch or setPosition call.
     */
    private float fxX = 0.5f;
    private float fxY = 0.5f;

    /**
     * A BehaviorSubject replays the latest point to each new subscriber; nothing is emitted until
     * the first touch or a setPosition call made after layout.
     */
    io.reactivex.subjects.BehaviorSubject<PointF> fxValues = io.reactivex.subjects.BehaviorSubject.create();

    private OnActionDownListener actionListener;
    /**
     * Kept so that a tint set before the surface exists can be applied when the render thread is
     * created in surfaceCreated.
     */
    private int pointerTint = Color.WHITE;

    public FXTouchPanel(Context context) {
        super(context);
        init();
    }

    public FXTouchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FXTouchPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnActionListener(OnActionDownListener actionListener) {
        this.actionListener = actionListener;
    }

    private void init() {
        getHolder().addCallback(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action drops the pointer index, so secondary pointer down/up events match no
        // case and are ignored, and getX/getY always read the first pointer.
        int action = event.getActionMasked();
        int x = clampX(event.getX());
        int y = clampY(event.getY());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The new position is emitted before the listener hears of the press.
                touchDown(x, y);
                notifyActionDown(true);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release leaves the position and the pointer where they were last placed.
                notifyActionDown(false);
                break;
        }
        // Returning true for every event keeps the MOVE and UP events of the gesture coming to
        // this view.
        return true;
    }

    /**
     * Truncates first, then clamps into the inclusive range [paddingStart, width - paddingEnd];
     * e.g. width 300 with 20 padding on each side maps -5 to 20 and 310.7 to 280.
     */
    public int clampX(float rawX) {
        int x = (int) rawX;
        int maxX = getWidth() - getPaddingEnd();
        int minX = getPaddingStart();
        if (x < minX) {
            x = minX;
        } else if (x > maxX) {
            x = maxX;
        }
        return x;
    }

    public int clampY(float rawY) {
        int y = (int) rawY;
        int maxY = getHeight() - getPaddingBottom();
        int minY = getPaddingTop();
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }
        return y;
    }

    /**
     * Before layout a zero size would send every value to the padding corner, so the values are
     * stored as given and drawn once the size is known; after layout they pass through pixels and
     * back, which truncates them, clamps them to 0..1 and emits them like a touch.
     */
    public void setPosition(float fxX, float fxY) {
        if (getWidth() > 0 && getHeight() > 0) {
            Point pixel = fxToPixel(fxX, fxY);
            touchDown(pixel.x, pixel.y);
        } else {
            this.fxX = fxX;
            this.fxY = fxY;
        }
    }

    public void setPointerTint(int color) {
        this.pointerTint = color;
        // renderThread is null until the surface is created; the tint is kept in pointerTint in
        // both cases.
        if (renderThread != null) {
            renderThread.setTint(color);
        }
    }

    public Observable<PointF> getFxValuesAsObservable() {
        return fxValues;
    }

    /**
     * Converts, stores and emits the position; touchMove does the same for drag events.
     */
    private void touchDown(int x, int y) {
        PointF fxPos = pixelToFx(x, y);
        this.fxX = fxPos.x;
        this.fxY = fxPos.y;
        emitFxValues(fxX, fxY);
    }

    private void touchMove(int x, int y) {
        PointF fxPos = pixelToFx(x, y);
        this.fxX = fxPos.x;
        this.fxY = fxPos.y;
        emitFxValues(fxX, fxY);
    }

    private void emitFxValues(float fxX, float fxY) {
        // A new PointF per emission, so subscribers never see an earlier point change afterwards.
        fxValues.onNext(new PointF(fxX, fxY));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread for each surface, since a joined Thread cannot be started again.
        renderThread = new RenderThread(getHolder(), getResources());
        renderThread.setRunning(true);
        // A white pointerTint is not applied here, so the icon keeps its drawable colours.
        if (pointerTint != Color.WHITE) {
            renderThread.setTint(pointerTint);
        }
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // Stopping the loop and then joining until the join succeeds keeps this method from
        // returning while the thread may still lock the canvas of the surface being destroyed; an
        // interrupted join is simply retried.
        renderThread.setRunning(false);
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
    }

    /**
     * Divides the offset inside the padding by the content size and flips y; e.g. width 300 with
     * 20 padding on each side and x 160 gives 140 / 260 ≈ 0.538, and y equal to paddingTop gives
     * fxY 1. Both results are clamped to [0, 1].
     */
    PointF pixelToFx(int x, int y) {
        float fxX = (float) (x - getPaddingStart()) / (float) (getWidth() - getPaddingStart() - getPaddingEnd());
        // we need to subtract value from 1 because 1 is top.
        float fxY = 1.0f - (float) (y - getPaddingTop()) / (float) (getHeight() - getPaddingBottom() - getPaddingTop());
        if (fxY < 0.0f) {
            fxY = 0.0f;
        }
        if (fxX < 0.0f) {
            fxX = 0.0f;
        }
        fxX = fxX > 1.0f ? 1.0f : fxX;
        fxY = fxY > 1.0f ? 1.0f : fxY;
        return new PointF(fxX, fxY);
    }

    /**
     * Inverse of pixelToFx with truncation; e.g. a content width of 260 and fxX 0.5 give x = 20 +
     * 130 = 150, and fxY 1 maps to paddingTop.
     */
    Point fxToPixel(float fxX, float fxY) {
        return new Point(
                getPaddingStart() + (int) ((getWidth() - getPaddingStart() - getPaddingEnd()) * fxX),
                getPaddingTop() + (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) * (1.0f - fxY)));
    }

    /**
     * An inner class, so it reads the panel's fxX/fxY, size and padding directly while drawing.
     */
    class RenderThread extends Thread {
        private SurfaceHolder holder;
        /**
         * A 35dp icon converted to pixels; it sets the drawable bounds and centres the icon on the
         * position.
         */
        int iconSize = CommonUtils.dpToPx(35, getContext());
        private long lastFrameTime;
        Paint paint = new Paint();
        private Drawable icon;

        /**
         * Volatile so that setRunning(false), called on the UI thread, is seen by the loop.
         */
        private volatile boolean running = false;

        public RenderThread(SurfaceHolder holder, Resources resources) {
            this.holder = holder;
            icon = AppUtils.getDrawableById(R.drawable.fx_pointer);
            icon.setBounds(0, 0, iconSize, iconSize);

            lastFrameTime = System.currentTimeMillis();
            paint.setColor(Color.parseColor("#4dffffff"));
            paint.setStrokeWidth(1f);
            paint.setAntiAlias(true);
        }

        public void setRunning(boolean run) {
            this.running = run;
        }

        @Override
        public void run() {
            while (running) {
                Canvas canvas = null;
                long framesDelay = 10;
                long now = System.currentTimeMillis();
                if (now - lastFrameTime > framesDelay) {
                    lastFrameTime = now;
                }
                try {
                    // The position is converted once per frame, before the canvas is locked.
                    Point pixel = fxToPixel(fxX, fxY);
                    // lockCanvas returns null when the surface is not available; the frame is then
                    // skipped and the loop tries again.
                    canvas = holder.lockCanvas(null);
                    synchronized (holder) {
                        if (canvas != null) {
                            // Each frame repaints black first, which clears the pointer drawn in
                            // the previous frame.
                            canvas.drawColor(Color.BLACK);
                            int width = getWidth();
                            int height = getHeight();
                            float centerX = width / 2f;
                            float centerY = height / 2f;
                            // The lines mark the centre of the view, which matches fx 0.5 only
                            // when the opposite paddings are equal.
                            canvas.drawLine(centerX, getPaddingTop(), centerX, height - getPaddingBottom(), paint);
                            canvas.drawLine(getPaddingStart(), centerY, width - getPaddingEnd(), centerY, paint);
                            // Shifting by half the icon size centres the icon on the position; the
                            // canvas is posted afterwards, so the translation needs no undo.
                            canvas.translate(pixel.x - iconSize / 2f, pixel.y - iconSize / 2f);
                            icon.draw(canvas);
                        }
                    }
                } finally {
                    // Posting in finally keeps the canvas from staying locked if drawing throws.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        public void setTint(int color) {
            if (icon != null) {
                androidx.core.graphics.drawable.DrawableCompat.setTint(icon, color);
            }
        }
    }

    /**
     * Exceptions thrown by the listener are swallowed, so onTouchEvent still returns true.
     */
    void notifyActionDown(boolean actionState) {
        if (actionListener != null) {
            try {
                actionListener.onActionDown(actionState);
            } catch (Exception e) {
                // listener failures are ignored
            }
        }
    }

    public interface OnActionDownListener {
        void onActionDown(boolean down);
    }
}
