/*
 * An image button that opens a URL given by the actionUrl XML attribute. Reading the attribute in
 * an XML constructor attaches a click listener. A click starts a VIEW intent through a chooser,
 * and any failure is logged instead of propagated.
 */
package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.drumpad.machine.maker.R;
import com.melvatia.drumpadmachine.utils.Logger2;

public class ActionButton extends AppCompatImageButton {

    private static final String logTag = "ActionButton";

    private String actionUrl;

    /**
     * A button made in code reads no attributes, so it never gets an action listener.
     */
    public ActionButton(Context context) {
        super(context);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if(attrs!=null) {
            TypedArray buttonAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.ActionButton);
            actionUrl = buttonAttributes.getString(R.styleable.ActionButton_actionUrl);
            // The TypedArray is recycled only after the string has been read; reading after
            // recycle is not allowed.
            buttonAttributes.recycle();
            setupClickListener();
        }
    }

    private void setupClickListener() {
        // Without a non-empty URL no listener is attached, and the button keeps its default click
        // behaviour.
        if(!TextUtils.isEmpty(actionUrl)){
            setOnClickListener(v -> openUrl(v));
        }
    }

    private void openUrl(View sender) {
        try {
            // Any exception from parsing the URL or starting the activity is caught and logged, so
            // a bad URL does not crash the view.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
            getContext().startActivity(Intent.createChooser(intent, "View"));
        } catch (Exception ex) {
            Logger2.logException(logTag,
                    String.format("Can't create view intent for action: %s due reason: %s", actionUrl, ex.getMessage()), ex);
        }
    }
}
