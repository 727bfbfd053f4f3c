/*
 * A FrameLayout that passes each touch event to a GestureDetector. When a disabled-click listener
 * is set, it is called at the start of every touch. The layout ignores all other gestures, and its
 * own touch result comes from FrameLayout as usual.
 */
package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ClickLayout extends FrameLayout implements GestureDetector.OnGestureListener {

    private final GestureDetector gestureDetector;

    private View.OnClickListener disabledClickListener = null;

    /**
     * Only the XML constructor exists, so this layout is created through inflation or with
     * explicit attributes.
     */
    public ClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
    }

    public void setOnDisabledClickListener(View.OnClickListener listener) {
        this.disabledClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is discarded. Whether the layout keeps getting the rest of a
        // gesture depends only on the FrameLayout result, not on onDown.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Runs on the press itself, not on release, so the listener fires once per touch even if
        // the touch becomes a scroll or long press.
        if(disabledClickListener != null) {
            disabledClickListener.onClick(this);
            return true;
        }
        return false;
    }
}
