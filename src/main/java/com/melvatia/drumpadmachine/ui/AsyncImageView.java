/*
 * An image view with the three standard view constructors plus a setPosition method that takes a
 * position and ignores it, so callers can pass one with no effect on the view.
 */
package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AsyncImageView extends AppCompatImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // intentionally does nothing
    public void setPosition(int position) {

    }

}
