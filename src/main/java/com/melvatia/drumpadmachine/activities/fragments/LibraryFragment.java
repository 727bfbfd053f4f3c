/*
 * Builds the library screen: a vertical list of categories, each row holding a horizontal strip of
 * presets, topped by a paging banner carousel. onCreateView inflates the layout and observes
 * categories from the view model. It also registers two local broadcast receivers and subscribes
 * to the banner config, premium state and preset streams. Each of these sources ends up either
 * re-filtering the banners through bindBanners or refreshing the preset strips of the rows
 * currently shown. The last banner config is kept in a static field, so premium changes, resume
 * and broadcasts can reapply it without loading it again; receivers and subscriptions are released
 * in onDestroyView.
 */
package com.melvatia.drumpadmachine.activities.fragments;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.MainActivityDPM;
import com.melvatia.drumpadmachine.activities.presenters.CategoriesViewModel;
import com.melvatia.drumpadmachine.activities.presenters.CategoriesViewModelFactory;
import com.melvatia.drumpadmachine.banners.BannerPagerAdapter;
import com.melvatia.drumpadmachine.banners.TopBannerViewPager;
import com.melvatia.drumpadmachine.storage.dto.BannerInfoDTO;
import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;
import com.melvatia.drumpadmachine.storage.dto.CategoryInfoDTO;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.ui.LinearListView;
import com.melvatia.drumpadmachine.ui.LinearSpacingItemDecoration;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.drumpad.machine.maker.R;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LibraryFragment extends androidx.fragment.app.Fragment {
    private static final String TAG = "b";
    /**
     * Shared by every instance of the fragment and overwritten on each bindBanners call, including
     * with null, which later hides the carousel.
     */
    private static BannerInfoListDTO bannerConfig;

    CategoriesViewModel viewModel;
    private View rootView;

    /**
     * Rebinds the banners only when the broadcast preset id matches the stored last promoted
     * preset and no default preset exists, then redraws the category rows that show that preset.
     */
    private BroadcastReceiver bannerChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(TAG, "Intent for banner changed received");
            int promotedPresetId = intent.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -2);
            int lastPromotedPresetId = DrumPadMachineApplication.getPrefs().getInt("prefs_last_promoted_preset", -1);
            // The defaults differ (-2 for a missing extra, -1 for a missing preference), so an
            // intent without an id never matches an unset preference.
            if (promotedPresetId == lastPromotedPresetId && DrumPadMachineApplication.getInstance().getPresetManager().getDefaultPreset() == null){
                bindBanners(getView(), LibraryFragment.bannerConfig);
            }
            // The cast sits inside the try, so any failure while updating the rows is dropped and
            // the broadcast has no further effect.
            if (listView != null && listView.getAdapter() != null) {
                try {
                    int itemId = intent.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -2);
                    ((CategoryAdapter) listView.getAdapter()).onPresetChanged(itemId);
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Rebuilds the preset strip adapters of every visible category row when the presets
     * configuration broadcast arrives.
     */
    private BroadcastReceiver presetsConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listView != null && listView.getAdapter() != null) {
                try {
                    ((CategoryAdapter) listView.getAdapter()).refreshCategoryLists(true);
                } catch (Exception ignored) {
                }
            }
        }
    };

    ProgressBar progressBar;
    LinearListView listView;
    /**
     * Holds the banner, premium and preset subscriptions made in onCreateView; onDestroyView
     * clears it, so their callbacks stop reaching the discarded views.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_library, container, false);
        listView = rootView.findViewById(android.R.id.list);
        progressBar = rootView.findViewById(R.id.progress);
        // Stays visible until the first category list arrives in showCategories.
        progressBar.setVisibility(View.VISIBLE);

        viewModel = ViewModelProviders.of(this, new CategoriesViewModelFactory()).get(CategoriesViewModel.class);
        // Bound to the view lifecycle owner, so the observer stops when the view is destroyed,
        // even though the fragment itself may live on.
        viewModel.getCategories().observe(getViewLifecycleOwner(), this::showCategories);

        // Both receivers are registered on the application context's LocalBroadcastManager, and
        // onDestroyView unregisters them from the same instance.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(DrumPadMachineApplication.getInstance()).registerReceiver(bannerChangedReceiver,
                new IntentFilter("com.melvatia.drumpadmachine.info_cahnged"));

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(DrumPadMachineApplication.getInstance()).registerReceiver(presetsConfigReceiver,
                new IntentFilter("com.melvatia.drumpadmachine.presets_config_changed"));

        Logger2.debug(TAG, "Request banner config");
        // On success bindBanners both caches the config and fills the pager; an error is only
        // logged, which leaves whatever the pager already showed.
        disposables.add(DrumPadMachineApplication.getInstance().getBannerManager().load()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(banners -> bindBanners(rootView, banners),
                        error -> Logger2.debug(TAG, "Banner's config not received: " + error.getMessage())));

        // Premium state is read on the io scheduler and delivered on the main thread, because
        // onPremiumStateChanged touches views.
        disposables.add(DrumPadMachineApplication.getInstance().getSubscriptionManager().observePremiumState()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onPremiumStateChanged));

        disposables.add(DrumPadMachineApplication.getInstance().getPresetManager().observePresets()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onPresetsChanged));

        return rootView;
    }

    /**
     * Each emission builds a new adapter over its own copy of the list, replacing the previous
     * one, and hides the progress bar.
     */
    private void showCategories(List<CategoryInfoDTO> categoryList) {
        ArrayList<CategoryInfoDTO> categories = new ArrayList<>(categoryList);
        CategoryAdapter adapter = new CategoryAdapter(listView.getContext(), R.layout.section_library_item, categories, listView);
        listView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The premium flags decide which banners pass the filter in bindBanners, so the cached config
     * is filtered again. The adapter call sits in a try because the adapter is still null until
     * categories arrive.
     */
    private void onPremiumStateChanged(Integer state) throws Exception {
        Logger2.debug(TAG, String.format("Premium state changed to %s", state));
        if (LibraryFragment.bannerConfig != null){
            Logger2.debug(TAG, "Banner's config exists, try to apply");
            bindBanners(rootView, LibraryFragment.bannerConfig);
        }else{
            Logger2.debug(TAG, "Banner's config missing, wait while receive");
        }
        try {
            ((CategoryAdapter) listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * The instanceof check also covers a null adapter, so preset updates that arrive before the
     * categories are ignored.
     */
    private void onPresetsChanged(List<PresetInfoDTO> presets) throws Exception {
        if (listView != null){
            Adapter adapter = listView.getAdapter();
            if (adapter instanceof  CategoryAdapter){
                ((CategoryAdapter) adapter).refreshCategoryLists(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen-open event is logged only while no trial is active.
        if (!DrumPadMachineApplication.getInstance().getAppPreferences().isTrialActive()) {
            Analytics.logEvent("screen_opened",
                    Analytics.AnalyticsParams.of("placement", "library")
            );
        }

        // Reapplying the cached config on resume picks up changes made since the last bind, such
        // as premium state or notification availability.
        if (LibraryFragment.bannerConfig != null){
            Logger2.debug(TAG, "Banner's config exists, try to apply");
            bindBanners(rootView, LibraryFragment.bannerConfig);
        }

        // The adapter is null until the first category list has been shown.
        CategoryAdapter adapter = (CategoryAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Receivers are unregistered before super, and subscriptions are cleared after it, so no
        // callback runs against a view that is being torn down.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(DrumPadMachineApplication.getInstance()).unregisterReceiver(bannerChangedReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(DrumPadMachineApplication.getInstance()).unregisterReceiver(presetsConfigReceiver);
        super.onDestroyView();
        disposables.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setTranslationZ(getView(), 0);
    }

    /**
     * One row per category. It keeps the LinearListView so that refreshes can walk the rows
     * already on screen and update their inner RecyclerViews instead of rebuilding the rows.
     */
    private class CategoryAdapter extends ArrayAdapter<CategoryInfoDTO> {
        LinearListView listView;

        public CategoryAdapter(Context context, int resource, List<CategoryInfoDTO> objects, LinearListView listView) {
            super(context, resource, objects);
            this.listView = listView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Marks a freshly inflated row, which still needs its RecyclerView configured; a
            // recycled row already has it.
            boolean justCreated = false;
            if (convertView == null) {
                justCreated = true;
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.section_library_item, parent, false);
            }

            CategoryInfoDTO item = getItem(position);

            ((TextView)convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
            // The listener is replaced on every bind, so a recycled row opens the category it
            // currently shows.
            convertView.findViewById(R.id.see_all).setOnClickListener((v)->onSeeAllClicked(item, v));

            RecyclerView list = convertView.findViewById(R.id.category_list);

            // The horizontal preset list is set up only once per inflated row; its presets are
            // set on every call, like the title.
            if (justCreated) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation( RecyclerView.HORIZONTAL );
                // Added only on first inflation: adding it on every bind would stack decorations
                // and multiply the spacing between cards.
                LinearSpacingItemDecoration spacingItemDecoration = new LinearSpacingItemDecoration((int) getResources().getDimension(R.dimen.list_spacing),0);
                list.addItemDecoration(spacingItemDecoration);
                list.setLayoutManager(linearLayoutManager);
                list.setHasFixedSize(true);
            }
            // The category title is the key both for fetching the presets and for
            // refreshCategoryLists, which reads it back from this adapter to rebuild the strip.
            list.setAdapter(new PresetListAdapter<>(item.getTitle(), DrumPadMachineApplication.getInstance().getPresetManager().getPresetsInCategory(item.getTitle()), PresetCardItemHolder.class));

            return convertView;
        }

        /**
         * The click does nothing unless the host activity is a MainActivityDPM.
         */
        private void onSeeAllClicked(CategoryInfoDTO item, View v){
            androidx.fragment.app.FragmentActivity parentActivity = LibraryFragment.this.getActivity();
            if (parentActivity instanceof MainActivityDPM) {
                ((MainActivityDPM)parentActivity).showCategory(item.getTitle());
            }
        }

        /**
         * Does not call super, so no observers registered on this adapter are notified. Only the
         * preset strips of the rows on screen redraw, and any exception while walking them is
         * dropped.
         */
        @Override
        public void notifyDataSetChanged() {
            try {
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View convertView = listView.getChildAt(i);
                    RecyclerView list = convertView.findViewById(R.id.category_list);
                    if (list != null && list.getAdapter() instanceof PresetListAdapter){
                        list.getAdapter().notifyDataSetChanged();
                    }
                }
            } catch (Exception ignored) {

            }
        }

        /**
         * Replaces each visible strip's adapter with a fresh list from the preset manager. The
         * category comes from the old adapter, so rows without a PresetListAdapter are skipped.
         */
        public void refreshCategoryLists(boolean force){
            try {
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View convertView = listView.getChildAt(i);
                    RecyclerView list = convertView.findViewById(R.id.category_list);
                    if (list != null && list.getAdapter() instanceof PresetListAdapter){
                        final String category = ((PresetListAdapter)list.getAdapter()).getCategory();
                        list.setAdapter(new PresetListAdapter<>(category, DrumPadMachineApplication.getInstance().getPresetManager().getPresetsInCategory(category), PresetCardItemHolder.class));
                    }
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * First asks the preset manager to refresh the preset, then redraws only the rows whose
         * strip contains that id. The inner break stops after the first match within a row, but
         * the other rows are still checked, so a preset listed in two categories redraws both
         * rows.
         */
        public void onPresetChanged(int itemId) {
            try {
                DrumPadMachineApplication.getInstance().getPresetManager().refreshPreset(itemId);
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View convertView = listView.getChildAt(i);
                    RecyclerView list = convertView.findViewById(R.id.category_list);
                    if (list != null && list.getAdapter() instanceof PresetListAdapter) {
                        PresetListAdapter adapter = ((PresetListAdapter) list.getAdapter());
                        int childrenCount = adapter.getItemCount();
                        for (int j = 0; j < childrenCount; j++) {
                            PresetInfoDTO presetInfoDTO = adapter.getItem(j);
                            if (presetInfoDTO != null && presetInfoDTO.getId() == itemId) {
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Caches the config first, then filters its feed banners and shows them in the pager, or hides
     * the carousel when none remain. Any null config or feed list leaves the banner list empty.
     */
    static void bindBanners(View rootView, BannerInfoListDTO bannerInfoListDTO) {
        LibraryFragment.bannerConfig = bannerInfoListDTO;
        Logger2.verbose(TAG, "Try to create banners");

        ArrayList<BannerInfoDTO> banners = new ArrayList<>(3);

        try {

            if (bannerInfoListDTO != null && bannerInfoListDTO.getFeedBanners() != null) {
                Logger2.debug(TAG, String.format(Locale.US, "Banner's config contains %d records", bannerInfoListDTO.getFeedBanners().size()));
                for (BannerInfoDTO banner : bannerInfoListDTO.getFeedBanners()) {
                    // Filter rules applied in order. An app-promo banner is always dropped, and a
                    // notifications banner is dropped when notifications can already be shown. A
                    // premium user (either flag) never sees new-pack or subscription banners. A
                    // new-pack banner also needs a default preset. For example, the types
                    // [app-promo, subscription, new-pack] for a non-premium user with a default
                    // preset leave [subscription, new-pack].
                    if ("app-promo".equals(banner.getType())) {
                        continue;
                    }

                    if ("notifications".equals(banner.getType()) && CommonUtils.canShowNotifications()) {
                        continue;
                    }

                    if ((DrumPadMachineApplication.getInstance().getAppPreferences().isPremium() || DrumPadMachineApplication.getPrefs().getBoolean("prefs.premium_user", false))
                            && ( "new-pack".equals(banner.getType()) || "subscription".equals(banner.getType()))) {
                        continue;
                    }

                    if ("new-pack".equals(banner.getType())
                            && DrumPadMachineApplication.getInstance().getPresetManager().getDefaultPreset() == null) {
                        continue;
                    }

                    banners.add(banner);
                }
                Logger2.debug(TAG, String.format(Locale.US, "Filter complite, %d banners to show", banners.size()));
            }

        } catch (Exception e) {
            Logger2.error(TAG, "Can't work with banner's config: " + e.getMessage());
            e.printStackTrace();
        }

        View scrollerContainer = rootView.findViewById(R.id.feed_banners);
        PageIndicatorView indicator = rootView.findViewById(R.id.view_pager_indicator);
        // The indicator is needed only for two or more pages. INVISIBLE, unlike GONE, keeps its
        // layout space.
        indicator.setVisibility(banners.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        if (banners.size() != 0) {
            Logger2.debug(TAG, String.format(Locale.US, "Init scroller with %d banners", banners.size()));

            TopBannerViewPager bannerViewPager = rootView.findViewById(R.id.banner_view_pager);

            androidx.viewpager.widget.PagerAdapter adapter = bannerViewPager.getAdapter();
            boolean needUpdateDataSource = true;

            scrollerContainer.setVisibility(View.VISIBLE);

            // The pager is reused when it holds the same number of banners with the same type at
            // every position. Only types are compared, so new content under the same types is not
            // applied. For example, old [subscription, new-pack] and new [subscription, new-pack]
            // keep the adapter, while new [subscription] reloads it.
            if (adapter instanceof BannerPagerAdapter) {
                Logger2.debug(TAG, "BannerViewPager contains data, check if it is relevant to new config");
                if (adapter.getCount() == banners.size()) {
                    needUpdateDataSource = false;
                    for (int i = 0; i < banners.size(); i++) {
                        if (!TextUtils.equals(banners.get(i).getType(), ((BannerPagerAdapter) adapter).getBanner(i).getType())) {
                            Logger2.debug(TAG, "New banners in not consistent to existing data in BannerViewPager, need reload it");
                            needUpdateDataSource = true;
                            break;
                        }
                    }
                }else{
                    Logger2.debug(TAG, String.format("BannerViewPager contains %d records, but we must display %d, need to reload pager",
                            adapter.getCount(), banners.size()));
                }
            }else{
                Logger2.debug(TAG, "BannerViewPager is empty, need to fill it with new data");
            }

            if (needUpdateDataSource) {
                Logger2.debug(TAG, "Setting new data to BannerViewPager");
                // A new transformer comes with each new adapter, which also resets the static
                // offsets from the pager's context.
                bannerViewPager.setPageTransformer(false, new BannerPageTransformer(bannerViewPager.getContext()));
                bannerViewPager.setAdapter(new BannerPagerAdapter(banners));
            }else{
                Logger2.debug(TAG, "BannerViewPager already contain relevant data, skip recreate");
            }

        } else {
            Logger2.debug(TAG, "Empty banners array, hide scroller");
            scrollerContainer.setVisibility(View.GONE);
        }
    }

    // Slides and fades in the banner image and badge of the page that becomes current
    static class BannerPageTransformer implements ViewPager.PageTransformer {

        /**
         * The sign applied to both offsets. It is updated only while the page lies strictly
         * between 0 and 1: 0.7 gives 1 and 0.3 gives -1, which mirrors the slide-in side to the
         * swipe direction.
         */
        private float direction = 1f;
        Context context;

        /**
         * Static, so the values computed by the latest constructor are shared by every
         * transformer; the reset branch in transformPage reads them.
         */
        static int bannerImageOffset;
        static int bannerBadgeOffset;

        ValueAnimator bannerImageAnimator;
        ValueAnimator bannerBadgeAnimator;

        ValueAnimator fadeAnimator;

        public BannerPageTransformer(Context context) {
            super();
            this.context = context;

            bannerImageOffset = CommonUtils.dpToPx(-50, this.context);
            // Runs from the offset to 0 in 800 ms, driving the image's X translation once a page
            // settles.
            bannerImageAnimator = ValueAnimator.ofInt(bannerImageOffset, 0);
            bannerImageAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            bannerImageAnimator.setDuration(800);

            bannerBadgeOffset = CommonUtils.dpToPx(-200, this.context);

            bannerBadgeAnimator = ValueAnimator.ofInt(bannerBadgeOffset, 0);
            bannerBadgeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            bannerBadgeAnimator.setDuration(800);

            // Fades from transparent to opaque in 450 ms, which is shorter than the slides, so the
            // page is fully visible before it stops moving.
            fadeAnimator = ValueAnimator.ofFloat(0, 1);
            fadeAnimator.setDuration(450);
        }

        /**
         * ViewPager calls this for each attached page as it scrolls, with position relative to the
         * current page: 0 is centered and ±1 is one page away. A single set of animators per
         * transformer means only the most recently settled page animates.
         */
        @Override
        public void transformPage(View view, float position) {

            if (position > 0 && position < 1) {
                direction = (0.5 < position) ? 1 : -1;
            }

            final View bannerImage = view.findViewById(R.id.banner_image);
            final View bannerBadge = view.findViewById(R.id.banner_badge);

            // A page within 0.0001 of 0 counts as settled. Listeners are removed and the animators
            // cancelled before new listeners are added, so the previous page's views stop moving
            // and only this page's views follow the values.
            if (Math.abs(position) < 0.0001f) {

                bannerImageAnimator.removeAllUpdateListeners();
                bannerImageAnimator.cancel();
                bannerImageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animated value times the direction gives the translation, so with
                        // direction -1 the image moves from +50 dp back to 0.
                        bannerImage.setTranslationX((int) animation.getAnimatedValue() * direction);
                    }
                });
                bannerImageAnimator.start();

                bannerBadgeAnimator.removeAllUpdateListeners();
                bannerBadgeAnimator.cancel();
                bannerBadgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        bannerBadge.setTranslationX((int) animation.getAnimatedValue() * direction);
                    }
                });
                bannerBadgeAnimator.start();

                fadeAnimator.cancel();
                fadeAnimator.removeAllUpdateListeners();
                fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        bannerImage.setAlpha((float) animation.getAnimatedValue());
                        bannerBadge.setAlpha((float) animation.getAnimatedValue());
                    }
                });
                fadeAnimator.start();
            }

            // A page one step away is hidden and pushed back to its start offset, so it animates
            // in again the next time it settles. With direction 1, the image sits at -50 dp and the
            // badge at -200 dp.
            if (Math.abs(Math.abs(position) - 1) < 0.0001f) {
                bannerImage.setAlpha(0);
                bannerBadge.setAlpha(0);
                bannerImage.setTranslationX(bannerImageOffset * direction);
                bannerBadge.setTranslationX(bannerBadgeOffset * direction);
            }
        }
    }

}
