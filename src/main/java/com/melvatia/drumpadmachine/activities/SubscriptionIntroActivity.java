/*
 * Shows the subscription offer screen: a weekly plan, plus a yearly plan when show_year is set.
 * launch stores the placement in app preferences and packs the title, year flag and target preset
 * into intent extras. onCreate binds the views, applies those extras through restoreState, and
 * subscribes to the billing manager's state and SKU detail streams. Billing states enable or
 * disable the buy buttons and may show error popups. Weekly SKU details fill in the price. Each
 * buy button logs an analytics event and starts the purchase flow. onDestroy disposes the
 * subscriptions, unbinds the views and releases the presenter.
 */
package com.melvatia.drumpadmachine.activities;

import com.drumpad.machine.maker.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.activities.presenters.ItemsViewModel;
import com.melvatia.drumpadmachine.activities.presenters.ItemsViewModelFactory;
import com.melvatia.drumpadmachine.billing.BillingManager;
import com.melvatia.drumpadmachine.ui.HtmlPopupFragment;
import com.melvatia.drumpadmachine.ui.TextViewPopupFragment;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;
import com.melvatia.drumpadmachine.utils.analytics.Analytics.AnalyticsParams;
import com.crashlytics.android.Crashlytics;
import com.android.billingclient.api.SkuDetails;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionIntroActivity extends AppCompatActivity {

    private static final String TAG = SubscriptionIntroActivity.class.getSimpleName();
    private ItemsViewModel presenter;
    private BillingManager billingConnector;
    /**
     * Holds both stream subscriptions made in onCreate. onDestroy disposes them, so no emission
     * reaches views after they are unbound.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @BindView(com.drumpad.machine.maker.R.id.subs_price)
    TextView mPrice;
    @BindView(com.drumpad.machine.maker.R.id.subscription_title)
    TextView mTitle;
    @BindView(com.drumpad.machine.maker.R.id.subs_year)
    View mYearButton;
    @BindView(com.drumpad.machine.maker.R.id.subs_week)
    View mWeekButton;
    @BindView(com.drumpad.machine.maker.R.id.subs_details)
    View subsDetails;
    @BindView(com.drumpad.machine.maker.R.id.root)
    View mRoot;
    @BindView(com.drumpad.machine.maker.R.id.background)
    ImageView mBackground;

    private Unbinder unbinder;
    /**
     * Last billing state acted on. The MIN_VALUE start makes the first emitted state always differ
     * from it, so that state passes isRetryableState.
     */
    private int billingState = Integer.MIN_VALUE;
    private static final String keyTitle = "SubscriptionIntroActivity.title";
    private static final String keyShowYear = "SubscriptionIntroActivity.show_year";
    private static final String keyPlacement = "SubscriptionIntroActivity.placement";
    private static final String keyTargetPresetId = "SubscriptionIntroActivity.target_preset_id";
    private String title;
    private boolean showYear = false;
    private int targetPresetId = -1;
    /**
     * price and priceCurrency stay null until weekly SKU details arrive; showDetails formats the
     * disclaimer with them.
     */
    private String price = null;
    private String priceCurrency = null;
    private String productId = null;

    public static void launch(Context context,
                                 String placement) {

        // Opens the screen with no custom title, no yearly option and no target preset.
        launch(context, placement, null, false, -1);
    }

    public static void launch(Context context,
                               String placement,
                               String title,
                               boolean showYear,
                               int targetPresetId) {

        // The placement is saved under "subs" before the screen starts; the buy handlers read it
        // back for their analytics events.
        DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("subs", placement);

        Intent intent = new Intent(context, SubscriptionIntroActivity.class);

        // An empty or null title adds no extra, so restoreState leaves the layout's own title text
        // in place.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(keyTitle, title);
        }

        intent.putExtra(keyShowYear, showYear);
        intent.putExtra(keyPlacement, placement);

        // Only positive ids are added. With 0 or -1 the extra is absent, and restoreState reads
        // the default -1.
        if (targetPresetId > 0) {
            intent.putExtra(keyTargetPresetId, targetPresetId);
        }

        // A failed start is reported to Crashlytics and Logger2 rather than thrown. The slide
        // transition can only be set when the context is an Activity.
        try {
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        catch (Exception e) {
            Crashlytics.logException(e);
            Logger2.logException(TAG,
                    String.format("Can't launch SubscriptionIntroActivity due reason: %s", e.getMessage()), e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.drumpad.machine.maker.R.layout.activity_subscription_intro);
        // Binding must come before restoreState, which writes to mTitle and mYearButton.
        unbinder = ButterKnife.bind(this);

        billingConnector = DrumPadMachineApplication.getInstance().getSubscriptionManager();
        presenter = ViewModelProviders.of(this, new ItemsViewModelFactory()).get(ItemsViewModel.class);

        // launch puts the title, show_year and target preset extras under the same keys that the
        // saved state uses.
        restoreState(getIntent().getExtras());

        ViewCompat.setOnApplyWindowInsetsListener(mRoot, this::onApplyInsets);

        // Emissions are moved to the main thread because updateButtons changes views and shows
        // popups. The filter drops repeats of the state already handled.
        disposables.add(billingConnector.observeBillingState()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::isRetryableState)
                .subscribe(this::onBillingState));
        // The details come from the query presenter.refresh() sends on resume.
        disposables.add(billingConnector.observeSkuDetails()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleSkuList));
    }

    // billing states that lead to a buttons update
    private boolean isRetryableState(Integer state) throws Exception {
        // A state passes only if it differs from billingState and is one of 3, -2, 2, -1 or 0. For
        // example, 0 followed by 0 drops the second. -1 passes and is recorded, but updateButtons
        // leaves the buttons unchanged for it.
        return state.intValue() != billingState
                && (state.intValue() == 3
                || state.intValue() == -2
                || state.intValue() == 2
                || state.intValue() == -1
                || state.intValue() == 0);
    }

    private void onBillingState(Integer state) throws Exception {
        // The state is stored before the UI update, so the filter rejects the same value on its
        // next emission.
        billingState = state;
        updateButtons(state);
    }

    /**
     * Leaves fullscreen only when the cutout has a positive top safe inset, then consumes the
     * cutout so child views do not receive it again.
     */
    private WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
        androidx.core.view.DisplayCutoutCompat cutout = insets.getDisplayCutout();
        if (cutout != null) {
            int topInset = cutout.getSafeInsetTop();
            if (topInset > 0) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        return insets.consumeDisplayCutout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes under the same keys that restoreState reads. targetPresetId is always written,
        // even when it is -1.
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(title)) {
            outState.putString(keyTitle, title);
        }

        outState.putBoolean(keyShowYear, showYear);
        outState.putInt(keyTargetPresetId, targetPresetId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onCreate, so saved values replace those that onCreate took from
        // the intent extras.
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing title reads as empty, and mTitle then keeps whatever text it already
            // shows.
            title = savedInstanceState.getString(keyTitle, "");

            if (!TextUtils.isEmpty(title)) {
                mTitle.setText(title);
            }

            showYear = savedInstanceState.getBoolean(keyShowYear, false);

            // The yearly button is hidden unless showYear is set, so the yearly purchase can only
            // be started on the two-option screen.
            mYearButton.setVisibility(showYear ? View.VISIBLE : View.GONE);

            targetPresetId = savedInstanceState.getInt(keyTargetPresetId, -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called on every resume, so prices are requested again each time the screen returns to
        // the foreground. The trial flag in app preferences is also cleared on each resume.
        presenter.refresh();

        DrumPadMachineApplication.getInstance().getAppPreferences().setTrialActive(false);
    }

    @Override
    protected void onDestroy() {
        // Disposal comes first, so a late billing or SKU emission cannot reach the fields that
        // unbind is about to null.
        disposables.dispose();
        unbinder.unbind();
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // The placement value tells the one-option screen from the two-option screen, based on
            // showYear.
            Analytics.logEvent("screen_opened", AnalyticsParams.of("placement", showYear ? "sub_2option" : "sub_1option") );
        }
    }

    @OnClick
    void showEula() {
        showMessage(getString(com.drumpad.machine.maker.R.string.consent_url_terms));
    }

    @OnClick
    void showPolicy() {
        showMessage(getString(com.drumpad.machine.maker.R.string.consent_url_privacy));
    }

    @OnClick
    void showDetails() {
        // The disclaimer is formatted with the weekly currency and price taken from handleSkuList;
        // both are null until those details have arrived.
        TextViewPopupFragment dialog = TextViewPopupFragment.newInstance(getString(com.drumpad.machine.maker.R.string.default_subscription_disclaimer, priceCurrency, price), com.drumpad.machine.maker.R.string.ok);
        dialog.setButtonClickListener(buttonView -> dialog.dismiss());
        dialog.show(getSupportFragmentManager(), "ppDialog");
    }

    @OnClick
    void close() {
        // The event name follows showYear, matching the one buyWeekSubs logs for the same screen
        // mode.
        if (!showYear) {
            Analytics.logEvent("sub_launch_1option_action", AnalyticsParams.of("action", "close"));
        } else {
            Analytics.logEvent("sub_2options_action", AnalyticsParams.of("action", "close"));
        }

        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Plays the reverse of the slide that launch uses, so the screen slides back out to the
        // right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @OnClick
    void buyWeekSubs() {
        // In one-option mode the weekly button logs "continue"; in two-option mode it logs "trial"
        // along with the stored subs placement.
        if (!showYear) {
            Analytics.logEvent("sub_launch_1option_action", AnalyticsParams.of("action", "continue"));
        } else {
            Analytics.logEvent("sub_2options_action",
                    AnalyticsParams.of("action", "trial"),
                    AnalyticsParams.of("placement", DrumPadMachineApplication.getInstance().getAppPreferences()
                            .getPlacement("subs")));
        }

        // productId records the chosen plan; startPurchase receives the same id string.
        productId = "com.drumpad.machine.maker.1week";
        startPurchase(productId);
    }

    @OnClick
    void buyYearSubs() {
        Analytics.logEvent("sub_2options_action", AnalyticsParams.of("action", "year"),
                AnalyticsParams.of("placement", DrumPadMachineApplication.getInstance().getAppPreferences()
                        .getPlacement("subs")));

        productId = "com.drumpad.machine.maker.1year";
        startPurchase("com.drumpad.machine.maker.1year");
    }

    void showMessage(String url) {
        HtmlPopupFragment dialog = HtmlPopupFragment.newInstance(url, com.drumpad.machine.maker.R.string.ok, true);
        dialog.setButtonClickListener(buttonView -> dialog.dismiss());
        dialog.show(getSupportFragmentManager(), "ppDialog");
    }

    void startPurchase(String productId) {
        List<String> oldSkuList = new ArrayList<>();
        billingConnector.getPurchaseCount();

        // The purchase goes through the application's subscription manager with an empty old SKU
        // list and the product type "subs".
        DrumPadMachineApplication.getInstance().getSubscriptionManager().launchPurchaseFlow(this, productId, oldSkuList, "subs");
    }

    private void updateButtons(int state) {
        // States -2 and 3 show the billing-service popup, and 2 shows the Google services popup;
        // all three disable both buy buttons. State 0 enables both. Any other state, including -1,
        // leaves the buttons as they are.
        switch (state) {
        case -2:
        case 3:
            AppUtils.showPopup(this, com.drumpad.machine.maker.R.string.oops, com.drumpad.machine.maker.R.string.cannot_connect_to_billing_service, com.drumpad.machine.maker.R.string.ok);
            mWeekButton.setEnabled(false);
            mYearButton.setEnabled(false);
            break;

        case 2:
            AppUtils.showPopup(this, com.drumpad.machine.maker.R.string.oops, com.drumpad.machine.maker.R.string.can_not_connect_to_google_services, com.drumpad.machine.maker.R.string.ok);
            mWeekButton.setEnabled(false);
            mYearButton.setEnabled(false);
            break;

        case 0:
            mWeekButton.setEnabled(true);
            mYearButton.setEnabled(true);
            break;

        default:
            break;
        }
    }

    private void handleSkuList(List skuList) throws Exception {
        // The list is raw, and each item is cast to SkuDetails, so any other item type throws
        // ClassCastException. Only the weekly SKU is used. The yearly SKU's price is never shown,
        // and if the weekly SKU appears twice, the last entry wins.
        for (Object item : skuList) {
            SkuDetails details = (SkuDetails) item;
            if ("com.drumpad.machine.maker.1week".equals(details.getSku())) {
                price = details.getPrice();
                priceCurrency = details.getPriceCurrencyCode();
                mPrice.setText(getString(R.string.subscription_week_price, price));
            }
        }
    }

    private void handlePurchaseList(List purchases) throws Exception {
    }

    private void handleOwnedList(List owned) {
    }

}
