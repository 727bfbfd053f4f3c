/*
 * Binds SubscriptionIntroActivity to its layout. The constructor finds each required view in the
 * source view and assigns it to the activity's fields. It attaches debouncing click listeners that
 * call the activity's handlers, and keeps its own reference to every clickable view. unbind nulls
 * the activity's view fields, removes each listener and drops those references. A second unbind
 * throws, because the target has already been cleared.
 */
package com.melvatia.drumpadmachine.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drumpad.machine.maker.R;

public class SubscriptionIntroActivity_ViewBinding implements Unbinder {
    /**
     * Non-null only while bound; unbind sets it to null, which is how a repeated unbind is
     * detected.
     */
    private SubscriptionIntroActivity target;

    /**
     * Private references are kept for every clickable view, including the EULA, privacy and close
     * views, which have no field on the activity. unbind needs them to remove the listeners.
     */
    private View weekButtonView;
    private View yearButtonView;
    private View privacyView;
    private View eulaView;
    private View closeButtonView;
    private View detailsView;

    public SubscriptionIntroActivity_ViewBinding(final SubscriptionIntroActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup throws when the view is missing or has the wrong type. The quoted text
        // names the field in that error message.
        target.mPrice = Utils.findRequiredViewAsType(source, R.id.subs_price, "field 'mPrice'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.subscription_title, "field 'mTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.subs_year, "field 'mYearButton' and method 'buyYearSubs'");
        target.mYearButton = view;
        yearButtonView = view;
        // The debouncing listener filters rapid repeat clicks, so a double tap on a buy button
        // starts one purchase flow rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.buyYearSubs();
            }
        });
        view = Utils.findRequiredView(source, R.id.subs_week, "field 'mWeekButton' and method 'buyWeekSubs'");
        target.mWeekButton = view;
        weekButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.buyWeekSubs();
            }
        });
        view = Utils.findRequiredView(source, R.id.subs_details, "field 'subsDetails' and method 'showDetails'");
        target.subsDetails = view;
        detailsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showDetails();
            }
        });
        // The root and background views are bound as fields only, with no click handlers.
        target.mRoot = Utils.findRequiredView(source, R.id.root, "field 'mRoot'");
        target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.subs_eula, "method 'showEula'");
        eulaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showEula();
            }
        });
        // The privacy link is looked up by the id subs_privace.
        view = Utils.findRequiredView(source, R.id.subs_privace, "method 'showPolicy'");
        privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showPolicy();
            }
        });
        view = Utils.findRequiredView(source, R.id.close_btn, "method 'close'");
        closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        SubscriptionIntroActivity target = this.target;
        // Guards against a second unbind after the target has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields means it no longer holds the views after unbind.
        target.mPrice = null;
        target.mTitle = null;
        target.mYearButton = null;
        target.mWeekButton = null;
        target.subsDetails = null;
        target.mRoot = null;
        target.mBackground = null;

        // Each listener is removed before its reference is dropped, so the views no longer point
        // back to the activity through the anonymous listener classes.
        yearButtonView.setOnClickListener(null);
        yearButtonView = null;
        weekButtonView.setOnClickListener(null);
        weekButtonView = null;
        detailsView.setOnClickListener(null);
        detailsView = null;
        eulaView.setOnClickListener(null);
        eulaView = null;
        privacyView.setOnClickListener(null);
        privacyView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
