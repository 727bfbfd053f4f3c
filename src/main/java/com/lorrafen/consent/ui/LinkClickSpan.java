package com.lorrafen.consent.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Implementation of {@link ClickableSpan} for simple click-handling.
 */
public class LinkClickSpan extends ClickableSpan {
    /**
     * Listener used to handle click events.
     */
    private final View.OnClickListener listener;

    /**
     * Basic constructor.
     *
     * @param listener specified click-listener instance.
     */
    public LinkClickSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // A span built with a null listener still draws as a link, but clicks on it do nothing.
        if (listener != null) {
            listener.onClick(view);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Replaces the default link look with link-coloured text that has no underline.
        paint.setUnderlineText(false);
        paint.setColor(paint.linkColor);
    }
}
