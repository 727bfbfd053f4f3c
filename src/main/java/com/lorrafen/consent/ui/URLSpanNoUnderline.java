/*
 * Overrides both URLSpan's click and its drawing; with a null listener a click only sets the tag.
 */
package com.lorrafen.consent.ui;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link that hands its URL to the listener (as the clicked view's tag) instead of opening it, drawn
 * without an underline.
 */
public class URLSpanNoUnderline extends URLSpan {

    private final View.OnClickListener listener;

    public URLSpanNoUnderline(String url, View.OnClickListener listener) {
        super(url);
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // Set before the listener runs, so the listener can read the URL with getTag.
        widget.setTag(getURL());
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // Must follow super, which turns the underline on.
        paint.setUnderlineText(false);
    }
}
