/*
 * Hosts the main screen: a bottom navigation that swaps the library, music and more fragments in
 * one container, a sound bar for the current preset, and an ad banner panel whose visibility
 * follows premium state and per-screen placements. Intents from startWithPresetId load the preset
 * with a timeout, then launch the pads, start a download popup or show a preset popup. When this
 * screen starts a download, the preset id is stored as pending. presetDownloadReceiver, registered
 * between onStart and onStop, opens the pads once that preset's download succeeds. Two disposable
 * groups keep subscriptions that last the whole activity apart from those kept only while resumed.
 * At startup the activity also fetches banner JSON files and records in prefs whether each one has
 * entries.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.functions.Consumer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melvatia.drumpadmachine.activities.PresetPopup;
import com.melvatia.drumpadmachine.activities.fragments.FragmentCategory;
import com.melvatia.drumpadmachine.activities.fragments.FragmentStuff;
import com.melvatia.drumpadmachine.activities.fragments.LibraryFragment;
import com.melvatia.drumpadmachine.activities.fragments.MoreFragment;
import com.melvatia.drumpadmachine.activities.fragments.MyMusicFragment;
import com.melvatia.drumpadmachine.activities.fragments.MyRecordsFragment;
import com.melvatia.drumpadmachine.presets.PresetRepository;
import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.crashlytics.android.Crashlytics;
import com.drumpad.machine.maker.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sina.ActivityHelper;
import com.sina.RateDialogHelper;
import com.sina.ZAndroidSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Main activity
 */
public class MainActivityDPM extends androidx.appcompat.app.AppCompatActivity {

    private static final String TAG = MainActivityDPM.class.getSimpleName();
    /**
     * Set by ButterKnife.bind in onCreate and released in onDestroy after super.onDestroy.
     */
    private Unbinder unbinder;

    /**
     * This and the other bound views are null until ButterKnife.bind, which runs after
     * setContentView in onCreate.
     */
    @BindView(R.id.root)
    View mRoot;
    @BindView(R.id.bottom_navigation)
    protected BottomNavigationView mNavigationView;
    @BindView(R.id.soundbar_action)
    View mSoundBarAction;
    @BindView(R.id.sounbar_author)
    TextView mSoundBarAuthor;
    @BindView(R.id.sounbar_title)
    TextView mSoundBarTitle;
    @BindView(R.id.soundbar_pic)
    ImageView mSoundBarPic;
    @BindView(R.id.bottomPanel)
    FrameLayout mBanner;

    /**
     * Acts only for the preset recorded through setPendingPresetId, so a download finishing for any other
     * preset is ignored. On success with a validly downloaded preset it opens the pads and resets the pending
     * preset id to -1, so a repeated broadcast for the same id does nothing.
     */
    private BroadcastReceiver presetDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -2. getPreset decides what that id yields, and a null result
            // ends the handling.
            int presetId = intent.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -2);
            Logger2.debug(TAG, String.format("Hanle intent that preset with id=%s was downloaded", presetId));
            final PresetInfoDTO info = getPresetManager().getPreset(presetId);
            if (info == null) {
                return;
            }
            boolean success = intent.getBooleanExtra("resultSuccess", false);
            //Do not interrupt if we're already download something else
            if (DrumPadMachineApplication.getInstance().getAppPreferences().getPendingPresetId() != info.getId()) {
                return;
            }
            if (success && getPresetManager().hasValidDownload(info.getId())) {
                Logger2.debug(TAG, String.format("Preset with id=%s downloaded successfully, propose to open it", info.getId()));
                // An existing pads placement is kept; library is filled in only when none was set.
                if (TextUtils.isEmpty(DrumPadMachineApplication.getInstance().getAppPreferences().getPlacement("pads"))) {
                    DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pads", "library");
                }
                PadsActivity.launch(MainActivityDPM.this, info.getId(), true);
                DrumPadMachineApplication.getInstance().getAppPreferences().setPendingPresetId(-1);
            }
        }
    };

    /**
     * Lives from onCreate to onDestroy. Once disposed there it cannot take new subscriptions.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Cleared rather than disposed in onPause, so it can accept new subscriptions on the next
     * onResume.
     */
    io.reactivex.disposables.CompositeDisposable resumedDisposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * 0 is library, 1 is MyMusicFragment and 2 is more. It starts at 0 to match the library
     * fragment added in onCreate, so choosing library first does not rebuild it.
     */
    private int currentTab = 0;

    /**
     * Holds at most one wait dialog; showProgress dismisses any that is still showing before
     * creating a new one.
     */
    AlertDialog progressDialog = null;

    @Override
    public void onBackPressed() {
        // Back leaves only after the rating prefs show the user declined or chose later. Otherwise
        // the rate dialog is shown and the activity stays.
        SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
        if ((prefs.getBoolean("dontshowagain", false) || prefs.getBoolean("click_later", false))) {
            super.onBackPressed();
        } else {
            RateDialogHelper.showRateDialog(this, prefs.edit(), true);
        }
    }

    /**
     * The four animations are enter, exit, pop-enter and pop-exit, so popping this entry from the
     * back stack slides the other way.
     */
    public void showCategory(String category) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.main_container, FragmentCategory.newInstance(category))
                .addToBackStack(FragmentCategory.TAG)
                .commit();
    }

    public void showMyRecords() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.main_container, MyRecordsFragment.newInstance())
                .addToBackStack(MyRecordsFragment.FRAGMENT_TAG)
                .commit();
        // In my records the banner shows only for non-premium users with the my_records placement.
        // This decision is separate from the per-tab rules in updateBannerVisibility.
        SessionSettings prefs = DrumPadMachineApplication.getInstance().getAppPreferences();
        if (!prefs.isPremium() && prefs.isBannerPlacement("my_records")) {
            ActivityShareHelper.showBanner(mBanner);
        } else {
            ActivityShareHelper.hideBanner(mBanner);
        }
    }

    /**
     * Public entry point for other screens to re-run the tab banner rules.
     */
    public void refreshBanner() {
        updateBannerVisibility();
    }

    private void showProgress(Activity thisActivity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = AppUtils.showWaitDialog(thisActivity, R.string.please_wait, false, null);
    }

    /**
     * Hide progress dialog performing actions
     */
    private void hideProgress() {
        // The field is cleared before dismissing, so the success and error paths, which both call
        // this, dismiss the dialog at most once.
        AlertDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected static PresetRepository getPresetManager() {
        return DrumPadMachineApplication.getInstance().getPresetManager();
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses a running instance and delivers the intent to onNewIntent.
     * openLib makes handleIntent select the library tab. A negative id is left out, so
     * handleIntent reads -2 and stops after switching tabs.
     */
    public static void startWithPresetId(Context context, int presetId) {
        Intent intent = new Intent(context, MainActivityDPM.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("openLib", true);
        if (presetId >= 0) {
            intent.putExtra("com.melvatia.drumpadmachine.extra_preset_id", presetId);
        }
        context.startActivity(intent);
    }

    public static void startLibrary(Context context) {
        startWithPresetId(context, -1);
    }

    /**
     * Start Main Activity
     *
     * @param context  context to start from
     * @param clearTop whether to clear the activities above it
     */
    public static void startMain(Context context, boolean clearTop) {
        Intent intent = new Intent(context, MainActivityDPM.class);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // A start failure is logged and reported to Crashlytics instead of being thrown to the
        // caller.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.error(TAG, String.format("Can't start beatschool due reason: %s", e.getMessage()));
            Crashlytics.logException(e);
        }
    }

    /**
     * Reads the current preset on each call. With no preset only the click listener is removed, so
     * the texts and cover keep their previous values.
     */
    void updateSoundBar() {
        PresetRepository presetManager = DrumPadMachineApplication.getInstance().getPresetManager();
        PresetInfoDTO preset = presetManager.getPreset(presetManager.getCurrentPresetId());
        if (preset != null) {
            mSoundBarAuthor.setText(preset.getAuthor());
            mSoundBarTitle.setText(preset.getTitle());
            CommonUtils.loadCover(preset, mSoundBarPic);
            // The listener captures this preset object. The preset subscription in onCreate and
            // onResume call this method again, which rebinds it.
            mSoundBarAction.setOnClickListener(v -> onSoundBarClick(preset, v));
        } else {
            mSoundBarAction.setOnClickListener(null);
        }
    }

    private void onSoundBarClick(PresetInfoDTO preset, View v) {
        // The pads placement is set before the launch and pre_selected after it.
        DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pads", "toolbar");
        PadsActivity.launch(MainActivityDPM.this, preset.getId(), false);
        DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pre_selected", "toolbar");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZAndroidSDK.init(this);
        ActivityHelper.attach(this);

        setContentView(R.layout.activity_main_new);
        // isConsentGiven being false marks the first-run path. ready is set here, and onPostResume
        // later opens the pads once and flips both flags.
        if (!DrumPadMachineApplication.getInstance().getAppPreferences().isConsentGiven())
            DrumPadMachineApplication.getInstance().getAppPreferences().setReady(true);

        SharedPreferences prefs = DrumPadMachineApplication.getPrefs();

        // Launch counter: a stored 0, or no value, gives 1 on the first launch. apply writes it
        // asynchronously.
        int launchNum = prefs.getInt("launch_num", 0) + 1;

        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt("launch_num", launchNum);
        prefEditor.apply();

        unbinder = ButterKnife.bind(this);
        // Fullscreen is cleared only when the cutout cuts into the top. The insets are returned
        // with the cutout consumed, so child views do not apply it again.
        ViewCompat.setOnApplyWindowInsetsListener(mRoot, (v, insets) -> {
            // Leave fullscreen mode when the display has a cutout
            androidx.core.view.DisplayCutoutCompat cutout = insets.getDisplayCutout();
            if (cutout != null && cutout.getSafeInsetTop() > 0) {
                MainActivityDPM.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            return insets.consumeDisplayCutout();
        });

        // The library fragment is added without checking savedInstanceState, so it replaces any
        // fragment restored into the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, LibraryFragment.newInstance())
                .commit();

        updateBannerVisibility();

        // The default branch covers the library item and any unknown id by selecting tab 0.
        // Returning true marks the tapped item as selected.
        mNavigationView.setOnNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                default:
                    selectTab(0);
                    break;
                case R.id.menu_packs:
                    selectTab(1);
                    break;
                case R.id.menu_more:
                    selectTab(2);
                    break;
            }
            return true;
        });

        // Every emission of the preset list refreshes the sound bar, so the title, cover and click
        // target follow the current preset.
        disposables.add(DrumPadMachineApplication.getInstance().getPresetManager().observePresets()
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(presets -> updateSoundBar()));

        // Only this one setting key passes the filter, so other setting changes leave the banner
        // alone.
        disposables.add(DrumPadMachineApplication.getInstance().getAppPreferences().observeChanges()
                .filter(setting -> setting.equals("ISessionSettings.SETT_BANNER_IN_LIBRARY_ENABLED"))
                .subscribe(value -> updateBannerVisibility()));

        // While this activity is in front, the hardware volume keys adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Refresh the banner flags on start
        if (DrumPadMachineApplication.initialized) {
            // Store banners are fetched only once the application has finished initModules. Preset
            // banners on the next line are fetched every time.
            downloadBannersFile(ActivityShareHelper.getStoreBannersUrl(), "banners_store.json", "has_store_banner");
        }
        downloadBannersFile(ActivityShareHelper.getPresetsBannersUrl(), "banners_presets.json", "has_presets_banner");
        // The launching intent is handled too, so startWithPresetId extras work on a cold start as
        // well as through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("openLib")) {
            // Removing openLib means the same Intent object, if handled again, opens nothing.
            intent.removeExtra("openLib");
            mNavigationView.setSelectedItemId(R.id.menu_library);
            int presetId = intent.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -2);
            // Without an id (startLibrary) the library opens alone, with no preset to load.
            if (presetId < 0) {
                return;
            }
            // The wait dialog goes up before loading and comes down on success or error. A load
            // that takes more than 3 seconds fails with a timeout, which only hides the dialog.
            showProgress(this);
            // Loads on the io scheduler and delivers on the main thread, where dialogs and
            // activity launches have to run.
            getPresetManager().loadPreset(presetId)
                    .timeout(3L, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSuccess(presetInfoDTO -> onPresetLoaded(presetInfoDTO))
                    .doOnError(throwable -> onLoadError(throwable))
                    .subscribe();
        }
    }

    private void onPresetLoaded(PresetInfoDTO presetInfoDTO) throws Exception {
        hideProgress();
        openPreset(presetInfoDTO);
    }

    private void onLoadError(Throwable throwable) throws Exception {
        hideProgress();
    }

    private void openPreset(PresetInfoDTO presetInfoDTO) {
        // An active or enabled preset opens the pads if it has a valid download, or the download popup
        // otherwise. Any other preset shows PresetPopup.
        if (getPresetManager().isPresetActive(presetInfoDTO.getId())
                || getPresetManager().isPresetEnabled(presetInfoDTO.getId())) {
            if (getPresetManager().hasValidDownload(presetInfoDTO.getId())) {
                PadsActivity.launch(MainActivityDPM.this, presetInfoDTO, true);
            } else {
                //Download in mini popup
                DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement(
                        "downloads", "push");
                // Marking the id as pending lets presetDownloadReceiver open the pads once this
                // download reports success.
                DownloadingPresetPopup.showWithTransition(MainActivityDPM.this, presetInfoDTO.getId(), true, null);
                DrumPadMachineApplication.getInstance().getAppPreferences().setPendingPresetId(presetInfoDTO.getId());
            }
        } else {
            PresetPopup.show(this, presetInfoDTO, null);
        }
    }

    /**
     * Parsing runs on a new plain thread, not on the thread that delivered the download result.
     */
    private void processInBackground(final String fname, final String key, final int code) {
        new Thread(() -> processDownloadedFile(code, fname, key)).start();
    }

    /**
     * Without a network connection nothing is fetched and the stored flag keeps its previous
     * value. Otherwise the file is saved under the app's files directory with the given name, and
     * the listener receives the HTTP code.
     */
    private void downloadBannersFile(String url, String filename, final String key) {
        FileDownloadTask.DownloadListener listener =
                code -> processInBackground(filename, key, code);

        if (AppUtils.isNetworkAvailable(this)) {
            FileDownloadTask downloadTask =
                    new FileDownloadTask(getApplicationContext(), url,
                            getFilesDir() + "/" + filename, true, listener);

            downloadTask.execute();
        }
    }

    /**
     * Only code 200 leads to parsing; any other code leaves the flag untouched. An array with at
     * least one item sets key to true, an empty array removes the key, and a read or parse failure
     * leaves it as it was.
     */
    private void processDownloadedFile(int code, String fname, String key) {
        if (code == HttpURLConnection.HTTP_OK) {
            JSONArray array;
            try (FileInputStream fileInputStream = new FileInputStream(new File(getFilesDir() + "/" + fname))) {
                array = new JSONArray(AppUtils.readStream(fileInputStream));
                // The same file that DrumPadMachineApplication.getPrefs opens.
                SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (array.length() > 0) {
                    prefsEditor.putBoolean(key, true);
                } else {
                    prefsEditor.remove(key);
                }
                prefsEditor.apply();
            } catch (JSONException | IOException e) {
            }
        }
    }

    /**
     * Choosing the current tab again does nothing, so its fragment is not rebuilt. Otherwise the
     * new fragment replaces the container without a back stack entry, and the banner rules run
     * again for the new tab.
     */
    private void selectTab(int tabItem) {
        if (currentTab != tabItem) {
            currentTab = tabItem;
            String title = tabItem == 0 ? "Library" : "Packs";
            androidx.fragment.app.Fragment fragment;
            if (tabItem == 2) {
                fragment = MoreFragment.newInstance();
            } else if (tabItem == 0) {
                fragment = LibraryFragment.newInstance();
            } else if (tabItem == 1) {
                fragment = MyMusicFragment.newInstance();
            } else {
                fragment = FragmentStuff.newInstance(title);
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
            updateBannerVisibility();
        }
    }

    /**
     * Premium users never see the banner. Otherwise tab 0 shows it only when the library banner
     * flag is on, tab 1 only with the my_music placement, and tab 2 only with the more placement.
     * Any other tab value shows it. For example, tab 1 with my_music off hides the banner.
     */
    protected void updateBannerVisibility() {
        SessionSettings prefs = DrumPadMachineApplication.getInstance().getAppPreferences();
        if (prefs.isPremium()) {
            ActivityShareHelper.hideBanner(mBanner);
        } else if ((currentTab == 0 && !prefs.isBannerInLibraryEnabled())
                || (currentTab == 1 && !prefs.isBannerPlacement("my_music"))
                || (currentTab == 2 && !prefs.isBannerPlacement("more"))) {
            ActivityShareHelper.hideBanner(mBanner);
        } else {
            ActivityShareHelper.showBanner(mBanner);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any change in premium state re-evaluates the banner, until onPause.
        resumedDisposables.add(DrumPadMachineApplication.getInstance().getSubscriptionManager().observePremiumState()
                .subscribe((Consumer<Integer>) value -> updateBannerVisibility()));
        updateSoundBar();
        updateBannerVisibility();
        SharedPreferences prefs = DrumPadMachineApplication.getPrefs();
        // Requests preset config updates when the last check is more than 1,800,000 ms (30
        // minutes) old; a check 31 minutes ago triggers one. The default of 0 means the first
        // resume always requests. The application also stamps this key when a session starts.
        long lastCheck = prefs.getLong("presets-config-last-check", 0L);
        if (System.currentTimeMillis() - lastCheck > 1800000L) {
            prefs.edit().putLong("presets-config-last-check", System.currentTimeMillis()).apply();
            DrumPadMachineApplication.getInstance().presetsConfigLoader.requestUpdates();
        }
    }


    @Override
    protected void onPause() {
        // Cleared before super.onPause, so premium updates stop reaching the banner while the
        // activity is paused.
        resumedDisposables.clear();
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Open the pads screen once if it was not done yet
        if (!DrumPadMachineApplication.getInstance().getAppPreferences().isConsentGiven()) {
            // The consent and ready flags are flipped after the launch, so this runs only once.
            // onCreate set ready only on this same first-run path.
            DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pads", "library");
            PadsActivity.launch(MainActivityDPM.this);
            DrumPadMachineApplication.getInstance().getAppPreferences().setConsentGiven(true);
            DrumPadMachineApplication.getInstance().getAppPreferences().setReady(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Local load-preset broadcasts arrive only while the activity is started. A download that
        // finishes while it is stopped is not handled, and the pending id stays set.
        LocalBroadcastManager.getInstance(this).registerReceiver(presetDownloadReceiver,
                new IntentFilter("load-preset"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(presetDownloadReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The long-lived subscriptions are disposed before super.onDestroy, and the views are
        // unbound after it.
        disposables.dispose();
        super.onDestroy();
        unbinder.unbind();
    }
}
