/*
 * Builds the "More" tab screen, a list of entries for premium, support, terms, privacy and
 * settings, and keeps two parts of it current. A premium banner is shown or hidden as the
 * subscription manager emits premium state, and a badge on the support entry shows how many
 * support requests have updates. The badge starts from the count saved in app preferences, is
 * refreshed from Zendesk on every resume, and is reset to zero when support is opened. The premium
 * subscription lives in a CompositeDisposable that is disposed when the view is destroyed.
 */
package com.melvatia.drumpadmachine.activities.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.activities.SimpleSettingsActivity;
import com.melvatia.drumpadmachine.activities.SubscriptionIntroActivity;
import com.melvatia.drumpadmachine.ui.HtmlPopupFragment;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drumpad.machine.maker.R;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zendesk.support.CustomField;
import zendesk.support.RequestProvider;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;

/**
 * Each click listener set up in onCreateView forwards to a private handler, which then calls one
 * of the public open or show methods. The terms and privacy dialogs are created only while a
 * fragment manager is available.
 */
public class MoreFragment extends androidx.fragment.app.Fragment {
   private static final String LOG_TAG = "c";
   View bannerContainer;
   View bannerSection;
   ImageView bannerImage;
   /**
    * Holds the premium-state subscription made in onCreateView so that onDestroyView can end it.
    */
   io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
   /**
    * This badge is written by setSupportCount, so that method needs onCreateView to have run
    * first.
    */
   TextView supportCountView;

   public static MoreFragment newInstance() {
      return new MoreFragment();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_more, container, false);
      ((TextView)view.findViewById(R.id.label)).setText(R.string.tabMore);
      // The badge view is looked up before setSupportCount is called on the next line, because
      // that method writes to it.
      this.supportCountView = view.findViewById(R.id.support_item_count);
      // Shows the count saved by the last refresh or reset, so the badge has a value before the
      // Zendesk request in onResume returns.
      this.setSupportCount(DrumPadMachineApplication.getInstance().getAppPreferences().getSupportCount());
      this.bannerContainer = view.findViewById(R.id.more_banner_container);
      this.bannerSection = view.findViewById(R.id.banner_section);
      this.bannerImage = view.findViewById(R.id.bannerImage);

      // The banner drawable skips both the disk cache and the memory cache, so Glide decodes the
      // resource again each time the view is created. It is center-cropped into the image view
      // with no transition.
      RequestOptions requestOptions = (new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().skipMemoryCache(true).dontAnimate();
      com.bumptech.glide.Glide.with(inflater.getContext())
              .load(Integer.valueOf(R.drawable.premium_banner))
              .apply(requestOptions).into(this.bannerImage);

      view.findViewById(R.id.more_premium).setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View clicked) {
            MoreFragment.this.onPremiumClick(clicked);
         }
      });
      view.findViewById(R.id.more_support).setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View clicked) {
            MoreFragment.this.onSupportClick(clicked);
         }
      });
      view.findViewById(R.id.more_terms).setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View clicked) {
            MoreFragment.this.onTermsClick(clicked);
         }
      });
      view.findViewById(R.id.more_privacy).setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View clicked) {
            MoreFragment.this.onPrivacyClick(clicked);
         }
      });
      view.findViewById(R.id.more_settings).setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View clicked) {
            MoreFragment.this.onSettingsClick(clicked);
         }
      });
      // The VK social link is shown only for these language codes
      Locale locale = Locale.getDefault();
      // Each language code is tested with startsWith in both lower and upper case. A locale of
      // ru_RU gives language "ru" and matches, while en_US gives "en" and does not.
      if (!TextUtils.isEmpty(locale.getLanguage()) && (locale.getLanguage().startsWith("ru") || locale.getLanguage().startsWith("RU") || locale.getLanguage().startsWith("be") || locale.getLanguage().startsWith("BE") || locale.getLanguage().startsWith("kk") || locale.getLanguage().startsWith("KK") || locale.getLanguage().startsWith("by") || locale.getLanguage().startsWith("BY") || locale.getLanguage().startsWith("kz") || locale.getLanguage().startsWith("KZ") || locale.getLanguage().startsWith("az") || locale.getLanguage().startsWith("AZ"))) {
         // Without this match the view keeps the visibility set in the layout.
         view.findViewById(R.id.id_social_vk).setVisibility(View.VISIBLE);
      }

      // Emissions are moved to the main thread before they touch views. Every emitted state,
      // including the first, calls updateBannerVisibility.
      this.disposables.add(DrumPadMachineApplication.getInstance().getSubscriptionManager().observePremiumState().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<Integer>) state -> {
         MoreFragment.this.updateBannerVisibility(state);
      }));
      return view;
   }

   private void onPremiumClick(View clicked) {
      this.openPremium();
   }

   private void onSupportClick(View clicked) {
      this.openSupport();
   }

   private void onTermsClick(View clicked) {
      this.showTermsDialog();
   }

   private void onPrivacyClick(View clicked) {
      this.showPrivacyDialog();
   }

   private void onSettingsClick(View clicked) {
      SimpleSettingsActivity.start(this.getContext());
   }

   /**
    * The section's visibility is taken from the premium flag stored in preferences, not from the
    * state argument. Nothing happens if the views are unset or the fragment is not attached to an
    * activity.
    */
   private void updateBannerVisibility(Integer state) throws Exception {
      if (this.bannerSection != null && this.isAdded()) {
         byte visibility;
         if (DrumPadMachineApplication.getInstance().getAppPreferences().isPremium()) {
            // 8 is View.GONE, so premium users do not see the banner section, while 0
            // (View.VISIBLE) shows it to everyone else. The container is made visible in both
            // cases.
            visibility = 8;
         } else {
            visibility = 0;
         }

         this.bannerSection.setVisibility(visibility);
         this.bannerContainer.setVisibility(0);
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      // The badge is refreshed on every return to this screen, not only when the view is first
      // created.
      this.refreshSupportUpdates();
      Analytics.logEvent("screen_opened", Analytics.AnalyticsParams.of("placement", "more"));
   }

   @Override
   public void onDestroyView() {
      // Disposing here stops the premium-state stream from calling updateBannerVisibility after
      // the views are torn down.
      this.disposables.dispose();
      super.onDestroyView();
   }

   /**
    * Requests update info for this device from Zendesk and writes the result to the badge through
    * setSupportCount. If no request provider is returned, nothing happens. An exception thrown
    * while getting the provider or starting the request is logged to Crashlytics and leaves the
    * current count unchanged.
    */
   private void refreshSupportUpdates() {
      try {
         RequestProvider provider = Support.INSTANCE.provider().requestProvider();
         if (provider != null) {
            provider.getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
               @Override
               public void onSuccess(RequestUpdates updates) {
                  this.onUpdatesReceived(updates);
               }

               public void onUpdatesReceived(RequestUpdates updates) {
                  Logger2.debug(MoreFragment.LOG_TAG, "Zendesk - receiving success update request");
                  if (updates.hasUpdatedRequests()) {
                     // The count is the number of keys in the updates map. For example, two
                     // requests with new replies give a count of 2, so the badge shows "2".
                     int count = updates.getRequestUpdates().keySet().size();
                     Logger2.debug(MoreFragment.LOG_TAG, String.format("Zendesk request updated, count = %s", count));
                     MoreFragment.this.setSupportCount(count);
                  } else {
                     MoreFragment.this.setSupportCount(0);
                  }

               }

               @Override
               public void onError(ErrorResponse response) {
                  Logger2.debug(MoreFragment.LOG_TAG, String.format("Zendesk - receiving error update request, with reason: %s", response.getReason()));
                  // A failed request clears the badge rather than leaving an old count on screen.
                  MoreFragment.this.setSupportCount(0);
               }
            });
         }
      } catch (Exception e) {
         com.crashlytics.android.Crashlytics.logException(e);
         Logger2.error(LOG_TAG, String.format("Can't get Zendesk RequestProvider due reason: %s", e.getMessage()));
      }

   }

   /**
    * The count is saved first, so the next onCreateView can show it before any refresh. A count of
    * 3 shows the badge with the text "3", and a count of 0 or less hides it with GONE.
    */
   private void setSupportCount(int count) {
      DrumPadMachineApplication.getInstance().getAppPreferences().setSupportCount(count);
      if (count > 0) {
         this.supportCountView.setVisibility(View.VISIBLE);
         this.supportCountView.setText("" + count);
      } else {
         this.supportCountView.setVisibility(View.GONE);
      }

   }

   /**
    * Builds four custom fields (user id, device model, a fixed version string and the default
    * locale) and attaches them to the request screen config. It then opens the Zendesk help center
    * with that config, clears the badge because the user is now viewing support, and logs two
    * analytics events.
    */
   public void openSupport() {
      List<CustomField> customFields = new ArrayList<>();
      String userId = DrumPadMachineApplication.getNullString();
      Logger2.debug(LOG_TAG, String.format("Initialize zendesk with id={%s}", userId));
      // The numeric field ids are passed to CustomField exactly as written.
      customFields.add(new CustomField(360000890111L, userId));
      customFields.add(new CustomField(360000836112L, Build.MODEL));
      customFields.add(new CustomField(360000890271L, "1.0.0"));
      customFields.add(new CustomField(360000836132L, Locale.getDefault().toString()));
      zendesk.commonui.UiConfig requestConfig = RequestActivity.builder().withCustomFields(customFields).config();
      HelpCenterActivity.builder().show(this.getActivity(), requestConfig);
      this.setSupportCount(0);
      Analytics.logEvent("support_opened", null);
      Analytics.logEvent("screen_opened", Analytics.AnalyticsParams.of("placement", "support"));
   }

   public void openPremium() {
      // getActivity is dereferenced here, so this must only be called while the fragment is
      // attached.
      SubscriptionIntroActivity.launch(this.getActivity(), "settings", this.getActivity().getString(R.string.premium_access), true, -1);
   }

   public void showTermsDialog() {
      // getFragmentManager returns null when the fragment is not associated with a manager, and in
      // that case no dialog is shown.
      if (this.getFragmentManager() != null) {
         HtmlPopupFragment termsDialog = HtmlPopupFragment.newInstance(this.getString(R.string.consent_url_terms), R.string.ok, true);
         termsDialog.setButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
               MoreFragment.dismissTermsDialog(termsDialog, clicked);
            }
         });
         // The terms and privacy dialogs are both shown under the same tag, "ppDialog".
         termsDialog.show(this.getFragmentManager(), "ppDialog");
      }

   }

   /**
    * Dismisses the dialog when its OK button is pressed. The clicked view is not used.
    */
   private static void dismissTermsDialog(HtmlPopupFragment dialog, View clicked) {
      dialog.dismiss();
   }

   public void showPrivacyDialog() {
      if (this.getFragmentManager() != null) {
         HtmlPopupFragment privacyDialog = HtmlPopupFragment.newInstance(this.getString(R.string.consent_url_privacy), R.string.ok, true);
         privacyDialog.setButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
               MoreFragment.dismissPrivacyDialog(privacyDialog, clicked);
            }
         });
         privacyDialog.show(this.getFragmentManager(), "ppDialog");
      }

   }

   /**
    * Same as dismissTermsDialog, but for the privacy dialog.
    */
   private static void dismissPrivacyDialog(HtmlPopupFragment dialog, View clicked) {
      dialog.dismiss();
   }
}
