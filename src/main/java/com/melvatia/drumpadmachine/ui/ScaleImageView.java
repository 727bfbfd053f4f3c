package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height follows its width by ratioNumerator / ratioDenominator. The height spec
 * is ignored.
 */
public class ScaleImageView extends AppCompatImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * denominator of the aspect
     * used to calculate the height of the control
     */
    int ratioDenominator = 1;
    /**
     * numerator of the aspect
     * used to calculate the height of the control
     */
    int ratioNumerator = 1;

    /**
     * Stored only. It plays no part in measuring.
     */
    int pos;

    /**
     * Sets the position
     */
    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Gets the position
     */
    public int getPos() {
        return pos;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 300 with a ratio of 2 / 3 gives a height of 200. The default 1 / 1 gives
        // a square.
        setMeasuredDimension(width, Math.round((float) width / (float) ratioDenominator * (float) ratioNumerator));
    }
}
