/*
 * Shows the non-cancelable consent dialog, which steps through up to four pages tracked by
 * pageState. These are the terms, the EU terms (only when the GDPR_APPLIES argument is 1), and a
 * details page for each, opened from an empty-URL link in the message. Accepting on the last main
 * page stores consent state 101 or 102 through ConsentManager and dismisses the dialog, while
 * links that carry URLs open a web dialog. While resumed, the dialog locks the activity to
 * portrait and restores the earlier orientation on pause. Resume and pause times drive session
 * counting and duration reports, and a gap of more than 10000 ms starts a new analytics session.
 */
package com.lorrafen.consent;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorrafen.consent.analytics.ConsentAnalytics;
import com.lorrafen.consent.c.ConsentLog;
import com.lorrafen.consent.ui.LinkClickSpan;
import com.lorrafen.consent.ui.URLSpanNoUnderline;
import com.lorrafen.consent.ui.WebViewDialogFragment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ConsentTermsDialog extends DialogFragment implements View.OnClickListener {

    private TextView acceptButton;
    private TextView moreButton;

    private ImageView backgroundView;
    private TextView titleView;
    private TextView messageView;
    private View rootView;

    // 0: terms, 1: EU terms, 2: terms details, 3: EU details
    private int pageState = 0;
    /**
     * Raw argument value. Only 1 counts as GDPR applying, and anything else, including 0 when
     * there are no arguments, skips the EU page.
     */
    private int gdprApplies = 0;
    /**
     * Holds the orientation the activity requested before onResume forced portrait, so that
     * onPause can put it back.
     */
    private int savedOrientation;

    private WebViewDialogFragment webDialog;

    /**
     * elapsedRealtime at the latest resume or accept. Both duration reports subtract it.
     */
    private final AtomicLong resumedAt = new AtomicLong(0);
    /**
     * elapsedRealtime at the latest pause. startSession resets it to 0, so a first resume counts
     * as a new session unless the device booted less than 10 seconds ago.
     */
    private final AtomicLong pausedAt = new AtomicLong(0);
    /**
     * Used only in log messages.
     */
    private final AtomicInteger sessionCount = new AtomicInteger();

    /**
     * onTagClicked expects the clicked view's tag to hold the URL string.
     */
    private final View.OnClickListener linkClickListener = this::onTagClicked;

    private ConsentAnalytics analytics;
    private ConsentPrefs prefs;

    public ConsentTermsDialog() {
    }

    /**
     * Wraps gdprApplies in the GDPR_APPLIES argument and shows the dialog at once.
     */
    public static ConsentTermsDialog newInstance(FragmentActivity activity,
                                                 int gdprApplies) {
        Bundle bundle = new Bundle();
        bundle.putInt("GDPR_APPLIES", gdprApplies);
        return newInstance(activity, bundle);
    }

    public static ConsentTermsDialog newInstance(FragmentActivity activity,
                                                 Bundle bundle) {
        ConsentTermsDialog dialog = new ConsentTermsDialog();
        if (dialog.getArguments() == null) {
            dialog.setArguments(bundle);
        } else {
            dialog.getArguments().clear();
            dialog.getArguments().putAll(bundle);
        }
        // Shows the dialog through a fragment transaction tagged with the simple class name before
        // returning it.
        dialog.show(activity.getSupportFragmentManager(),
                ConsentTermsDialog.class.getSimpleName());
        return dialog;
    }

    private void onTagClicked(View view) {
        showUrlDialog((String) view.getTag());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps do not close the dialog, so only the accept path in
        // onClick calls dismiss.
        setCancelable(false);
        // The retained instance keeps pageState, gdprApplies and the timing fields across
        // configuration changes, which is why onDestroyView clears the view references.
        setRetainInstance(true);

        if (getArguments() != null) {
            gdprApplies = getArguments().getInt("GDPR_APPLIES");
        }

        this.analytics = ConsentManager.getInstance()
                .getConsentAnalytics();
        this.prefs = ConsentManager.getInstance()
                .getConsentStorage();

        setStyle(STYLE_NORMAL,
                R.style.eb_consent_BasicDialogTheme);
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(savedOrientation);
        }
        // The next startSession compares against this time to decide whether the same session
        // continues.
        pausedAt.set(SystemClock.elapsedRealtime());
        // Reports the time since the last resume, or since the accept reported it, on every pause.
        ConsentManager.getInstance()
                .reportTermsSessionDuration(SystemClock.elapsedRealtime() - resumedAt.get());
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        if (activity != null) {
            // Saved before portrait is forced, so that onPause restores the activity's own
            // request.
            savedOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        startSession();
    }

    @Override
    public void onDestroyView() {
        final Dialog dialog = getDialog();
        // Clearing the dismiss message stops the dialog's teardown from reaching the fragment's
        // dismiss handling. Without this, a retained instance would be removed when its view is
        // recreated.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        // The retained fragment outlives its views, so the references are dropped here, and
        // onCreateView looks them up again.
        rootView = null;
        messageView = null;
        titleView = null;

        backgroundView = null;
        acceptButton = null;
        moreButton = null;

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eb_consent_consent_dialog, container, false);

        messageView = rootView.findViewById(R.id.tvMessage);
        titleView = rootView.findViewById(R.id.tvTitle);
        backgroundView = rootView.findViewById(R.id.bg);

        acceptButton = rootView.findViewById(R.id.btnAccept);
        moreButton = rootView.findViewById(R.id.btnMore);
        acceptButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Needed so the clickable spans set by linkifyText receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        applyBackground();
        // Redraws the page stored in pageState, so a view recreated after rotation returns to the
        // same page.
        showPage(pageState);
        recordUiShown();
        return rootView;
    }

    /**
     * Blocks until the stored flag emits. The flag is persisted, so the popup-opened event is sent
     * only once even though this runs on every view creation.
     */
    private void recordUiShown() {
        if (!prefs.isConsentUiShown().blockingFirst()) {
            analytics.trackPopupOpened();
            prefs.markConsentUiShown();
        }
    }

    private void reportConsentResult() {
        // Reports the time since the last resume, then resets resumedAt, so the report from the
        // next onPause covers only the time after accept.
        ConsentManager.getInstance()
                .reportTermsSessionDuration(SystemClock.elapsedRealtime() - resumedAt.get());
        resumedAt.set(SystemClock.elapsedRealtime());
        // Stores 102 when GDPR applies and 101 otherwise. Both pass ConsentActivity's at-least-101
        // filter.
        ConsentManager.getInstance()
                .updateConsentState(isGdprApplies() ? 102 : 101);
    }

    private void startSession() {
        resumedAt.set(SystemClock.elapsedRealtime());
        // For example, a pause at 50000 and a resume at 58000 give a gap of 8000, so the session
        // continues. A resume at 61000 gives 11000, which starts a new session and re-enables the
        // once-per-session screen events. getAndSet(0) makes each pause time count only once.
        if (SystemClock.elapsedRealtime() - pausedAt.getAndSet(0) > 10000L) {
            sessionCount.incrementAndGet();
            analytics.resetSessions();
            ConsentLog.config("New Terms session started: " + sessionCount.get());
        } else {
            ConsentLog.config("Resume Terms session: " + sessionCount.get());
        }
    }

    private void applyBackground() {
        Activity activity = getActivity();
        if (activity != null) {
            // Looks for an optional drawable named gdpr_bg in the app package. getIdentifier
            // returns 0 when there is none, and the root then gets a plain white background.
            int res = getResources().getIdentifier("gdpr_bg",
                    "drawable",
                    activity.getPackageName());
            if (res > 0) {
                backgroundView.setImageResource(res);
            } else {
                rootView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    private void showPage(int state) {
        final androidx.transition.AutoTransition transition = new androidx.transition.AutoTransition();
        transition.excludeTarget(acceptButton, true);
        transition.excludeTarget(moreButton, true);

        // The details pages hide the title, and only the EU details page (3) shows the privacy
        // button. Values outside 0 to 3 leave the views unchanged but still re-linkify the current
        // text.
        switch (state) {
            case 0:
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.eb_consent_terms_title_page_1);
                messageView.setText(R.string.eb_consent_terms_message_page_1);
                acceptButton.setText(R.string.eb_consent_terms_accept);
                moreButton.setVisibility(View.INVISIBLE);
                // The two screen-opened events are sent at most once per analytics session. The
                // popup-opened events are sent on every visit.
                analytics.trackTermsScreenOpened();
                break;
            case 1:
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.eb_consent_terms_title_page_2);
                messageView.setText(R.string.eb_consent_terms_message_page_2);
                acceptButton.setText(R.string.eb_consent_terms_accept_eu);
                moreButton.setVisibility(View.INVISIBLE);
                analytics.trackPersonalizeScreenOpened();
                break;
            case 2:
                analytics.trackTermsPopupOpened();
                titleView.setVisibility(View.GONE);
                messageView.setText(R.string.eb_consent_options_message_1);
                acceptButton.setText(R.string.eb_consent_close);
                moreButton.setVisibility(View.INVISIBLE);
                break;
            case 3:
                analytics.trackPersonalizePopupOpened();
                titleView.setVisibility(View.GONE);
                messageView.setText(R.string.eb_consent_options_message_2);
                acceptButton.setText(R.string.eb_consent_close);
                moreButton.setVisibility(View.VISIBLE);
                break;
        }

        // Must run after every setText, because setting the text replaces the spans. Empty-URL
        // links lead to showDetailsPage.
        linkifyText(messageView, this::showDetailsPage);
    }

    private void showDetailsPage(View view) {
        // From page 0 this opens the terms details (2). From any other page, such as page 1, it
        // opens the EU details (3).
        if (pageState == 0) {
            pageState = 2;
            showPage(2);
        } else {
            pageState = 3;
            showPage(3);
        }
    }

    private boolean isGdprApplies() {
        return gdprApplies == 1;
    }

    @Override
    public void onClick(View v) {
        final int viewID = v.getId();
        if (viewID == R.id.btnAccept) {
            // Accept behaves differently per page. On page 0 it moves to the EU page when GDPR
            // applies, and otherwise falls through to store consent and dismiss. On a details page
            // it acts as close and returns to the page that page came from.
            switch (pageState) {
                case 0:
                    if (isGdprApplies()) {
                        pageState = 1;
                        showPage(1);
                        break;
                    }
                    // fall through
                case 1:
                    reportConsentResult();
                    dismiss();
                    break;
                case 2:
                    analytics.trackTermsPopupClosed("close");
                    pageState = 0;
                    showPage(0);
                    break;
                case 3:
                    analytics.trackPersonalizePopupClosed("close");
                    pageState = 1;
                    showPage(1);
                    break;
            }
        } else if (viewID == R.id.btnMore) {
            // The privacy button is visible only on page 3, so its press is tracked as closing the
            // personalize popup.
            analytics.trackPersonalizePopupClosed("privacy");
            showUrlDialog(getString(R.string.consent_url_privacy));
        }
    }

    private void linkifyText(TextView textView,
                             final View.OnClickListener onDetailsClick) {
        final Spannable spannable = new SpannableString(textView.getText());

        // Each URLSpan from the string resource is replaced over the same range. An empty URL
        // becomes a LinkClickSpan that opens a details page, and any other URL becomes a span that
        // opens the web dialog with that URL.
        final URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (final URLSpan span : spans) {
            final int start = spannable.getSpanStart(span);
            final int end = spannable.getSpanEnd(span);

            spannable.removeSpan(span);
            if (TextUtils.isEmpty(span.getURL())) {
                spannable.setSpan(new LinkClickSpan(onDetailsClick), start, end, 0);
            } else {
                spannable.setSpan(new URLSpanNoUnderline(span.getURL(), linkClickListener), start, end, 0);
            }
        }

        textView.setText(spannable);
    }

    private void showUrlDialog(String url) {
        // Keeps one web dialog at a time. An earlier dialog that is still added is dismissed,
        // allowing state loss, before the new one is shown.
        if (webDialog != null && webDialog.isAdded()) {
            webDialog.dismissAllowingStateLoss();
        }

        Bundle args = new Bundle();
        args.putString("url", url);

        webDialog = new WebViewDialogFragment();
        webDialog.setArguments(args);

        // Null when the fragment is not attached, and in that case nothing is shown.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            webDialog.show(fragmentManager, WebViewDialogFragment.class.getSimpleName());
        }
    }

}
