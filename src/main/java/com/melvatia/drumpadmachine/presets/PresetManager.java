/*
 * Keeps an in-memory map of presets keyed by id and a list of categories, filled from the preset
 * loader's stream and republished through two BehaviorSubjects, so each new subscriber gets the
 * latest value at once. Questions about a preset's lock, download and selection state are answered
 * by combining that map with the settings database, shared preferences and the pack folders on
 * disk. Pack folders are also managed here: moved to and restored from a "t"-prefixed trash
 * folder, trash deleted, and older packs pruned according to free space. Changes go out as local
 * broadcasts, and dispose cancels the loader subscription and completes both subjects.
 */
package com.melvatia.drumpadmachine.presets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.Observable;
import io.reactivex.Single;

import com.melvatia.drumpadmachine.ActivityShareHelper;
import com.melvatia.drumpadmachine.ApiUrls;
import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.datasource.MyMusicLoader;
import com.melvatia.drumpadmachine.datasource.file.FilePresetCache;
import com.melvatia.drumpadmachine.download.PresetConfigApi;
import com.melvatia.drumpadmachine.executor.TaskRunner;
import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.storage.DPMDataBase;
import com.melvatia.drumpadmachine.storage.dto.CategoryInfoDTO;
import com.melvatia.drumpadmachine.storage.dto.MyMusicDTO;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.storage.dto.PresetListDTO;
import com.melvatia.drumpadmachine.storage.dto.PresetSettingsDTO;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.melvatia.drumpadmachine.utils.PresetOrderComparator;
import com.crashlytics.android.Crashlytics;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.drumpad.machine.maker.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PresetManager implements io.reactivex.disposables.Disposable, PresetRepository {

    private static final String TAG = "b";

    /**
     * Returned by getPreset for any negative id, so those callers get a default-constructed object
     * instead of a map lookup.
     */
    private static final PresetInfoDTO EMPTY_PRESET = new PresetInfoDTO();
    private final Context context;
    private final SessionSettings connectivity;
    private final PresetListLoader presetSource;
    private final DPMDataBase database;
    private final Gson gson;
    private final TaskRunner taskRunner;

    /**
     * Replays the last published preset list to each new subscriber; created in the constructor
     * and completed in dispose.
     */
    private io.reactivex.subjects.BehaviorSubject<List<PresetInfoDTO>> presetsSubject;

    /**
     * Preset id to preset; replaced as a whole by updatePresets and extended one entry at a time
     * by storePreset.
     */
    private ConcurrentHashMap<Integer, PresetInfoDTO> presetsById = new ConcurrentHashMap<>();

    private io.reactivex.subjects.BehaviorSubject<List<CategoryInfoDTO>> categoriesSubject;

    /**
     * A negative value means not yet resolved, which makes getCurrentPresetId restore it from
     * preferences.
     */
    private int currentPresetId = -1;

    /**
     * Holds the constructor's loader subscription; dispose sets it to null, and isDisposed tests
     * exactly that.
     */
    private io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Synchronized list searched by findCategory; categoriesSubject only ever receives copies of
     * it.
     */
    List<CategoryInfoDTO> categories = Collections.synchronizedList(new ArrayList<CategoryInfoDTO>());


    @Inject
    public PresetManager(Context context, final SessionSettings connectivity, PresetListLoader presetSource
            , Gson gson, DPMDataBase database, TaskRunner taskRunner) {
        this.context = context;
        this.connectivity = connectivity;
        this.presetSource = presetSource;
        this.database = database;
        this.gson = gson;
        this.taskRunner = taskRunner;
        presetsSubject = io.reactivex.subjects.BehaviorSubject.create();
        categoriesSubject = io.reactivex.subjects.BehaviorSubject.create();
        // Each loader emission is moved to the main thread and applied by updatePresets; the
        // subscription is kept so dispose can cancel it.
        subscriptions.add(presetSource.getPresets()
                     .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                     .subscribe(presetListDTO -> {
                         updatePresets(presetListDTO);
                     }));
    }

    /**
     * Lazy fill: when the map is empty, the calling thread blocks until the loader's first
     * emission and applies it. It shares the instance monitor with updatePresets, so the fill and
     * an update from the stream cannot interleave.
     */
    private synchronized ConcurrentHashMap<Integer, PresetInfoDTO> getPresetsMap() {
        if (presetsById.isEmpty()) {
            updatePresets(presetSource.getPresets().firstElement().blockingGet());
        }
        return presetsById;
    }

    /**
     * A list with null presets is ignored. An incoming map equal to the current one returns early,
     * so nothing is republished or broadcast. Otherwise the map is replaced, category titles are
     * localized, categories are published only if they changed, and the preset list and a config
     * broadcast always follow.
     */
    private synchronized void updatePresets(PresetListDTO presetListDTO) {
        Logger2.debug(TAG, "Presets updates internal");
        if (presetListDTO.getPresets() != null) {
            if (CommonUtils.mapsEqual(presetListDTO.getPresets(), presetsById)) {
                Logger2.debug(TAG, "Presets maps are equals, skip updating");
                return;
            }
            Logger2.debug(TAG, "Presets maps are differently, updating internal maps");
            presetsById.clear();
            presetsById.putAll(presetListDTO.getPresets());
            List<CategoryInfoDTO> externalCategories = presetListDTO.getCategories();
            if (externalCategories != null) {
                for (CategoryInfoDTO category : externalCategories) {
                    // "category.new" or "new" in any case becomes the localized new-category
                    // string and "Other" the localized other string. This runs before the
                    // comparison below, because the stored list already holds localized titles.
                    if ("category.new".equalsIgnoreCase(category.getTitle())
                                || "new".equalsIgnoreCase(category.getTitle())) {
                        category.setTitle(DrumPadMachineApplication.getInstance()
                                               .getString(R.string.category_new));
                    } else if ("Other".equalsIgnoreCase(category.getTitle())) {
                        category.setTitle(DrumPadMachineApplication.getInstance()
                                               .getString(R.string.other));
                    }
                }
            }
            // A null incoming list counts as a change when categories were present; it empties the
            // list and publishes an empty list.
            if (!CommonUtils.listsEqual(categories, externalCategories)) {
                Logger2.debug(TAG, "Categories changes, update observer");
                categories.clear();
                if (externalCategories != null) {
                    categories.addAll(externalCategories);
                }
                // A copy is published, so the later clear and addAll on categories do not alter
                // lists subscribers already hold.
                categoriesSubject.onNext(Collections.unmodifiableList(new ArrayList<>(categories)));
            }
            // The list follows the map's iteration order; it is not sorted here.
            presetsSubject.onNext(Collections.unmodifiableList(new ArrayList<>(presetsById.values())));
            notifyPresetsConfigChanged();
        }
    }

    @Override public PresetInfoDTO getPreset(int presetId) {
        // Negative ids give EMPTY_PRESET; a non-negative id missing from the map gives null, which
        // callers check.
        return presetId < 0 ? EMPTY_PRESET : getPresetsMap().get(presetId);
    }

    /**
     * A known preset is judged by checkPresetDownloaded, which may also write to the settings
     * database; an unknown id gives false.
     */
    @Override public boolean hasValidDownload(int presetId) {
        Logger2.debug(TAG, String.format("Check if preset with id=%s is downloaded", presetId));
        Logger2.debug(TAG, String.format("Extract PresetInfo with id=%s", presetId));
        PresetInfoDTO presetInfo = getPreset(presetId);
        if (presetInfo != null) {
            boolean isDownloaded = checkPresetDownloaded(presetInfo);
            Logger2.debug(TAG, String.format("PresetInfo available for preset with id=%s, preset %s", presetId,
                                              isDownloaded ? "pass verification and is downloaded" :
                                                      "faild verification and not downloaded"));
            return isDownloaded;
        }
        Logger2.debug(TAG, String.format("Can't extract PresetInfo " +
                                               "for preset with id=%s, mark as not downloaded", presetId));
        return false;
    }

    @Override
    public boolean isPresetActive(int presetId) {
        // Active when the session is premium or ActivityShareHelper reports this id as unlocked.
        return connectivity.isPremium() || ActivityShareHelper.isPresetUnlocked(context, presetId);
    }

    @Override
    public boolean isPresetDownloaded(int presetId) {
        // Returns the result of ActivityShareHelper.unlockPreset; only when that is true is a
        // per-preset change broadcast.
        boolean isUnlocked = ActivityShareHelper.unlockPreset(context, presetId);
        if (isUnlocked) {
            notifyPresetChanged(presetId);
        }
        return isUnlocked;
    }

    @Override
    public boolean isPresetEnabled(int presetId) {
        PresetInfoDTO presetInfo = getPreset(presetId);
        // True for a known preset that is not premium or whose id is -1. Example: premium preset 5
        // gives false, a free preset gives true, and an unknown id gives false.
        return presetInfo != null && (!presetInfo.isPremium() || presetInfo.getId() == -1);
    }

    @Override public boolean isPresetCustom(int presetId) {
        // The id is passed to AppUtils.isValid as its decimal string, e.g. 42 becomes "42".
        return AppUtils.isValid(presetId + "");
    }

    @Override public int getDefaultPresetId() {
        return ApiUrls.DEFAULT_PRESET_ID;
    }

    /**
     * The preset whose pack ships with the app (raw/i0) rather than being downloaded.
     */
    @Override public boolean isInternalPreset(int presetId) {
        return presetId == ApiUrls.DEFAULT_PRESET_ID;
    }

    /**
     * Checks the preset's pack on disk again, so the stored download state is current before its
     * card is redrawn.
     */
    @Override public void refreshPreset(int presetId) {
        PresetInfoDTO presetInfo = getPreset(presetId);
        if (presetInfo != null) {
            checkPresetDownloaded(presetInfo);
        }
    }

    @Override public boolean updatePresetState(int presetId, boolean isDownloaded, int version) {
        PresetSettingsDTO presetSettings = new PresetSettingsDTO();
        presetSettings.setId(presetId);
        presetSettings.setDownloaded(isDownloaded);
        presetSettings.setVersion(version);
        Logger2.debug(TAG, String.format(
                "Store preset settings in database, preset id=%s, settings is %s", presetId,
                presetSettings.toString()));
        // A result above zero is taken as success; it becomes the method's return value.
        long result = database.presetSettings().upsertSettings(presetSettings);
        Logger2.debug(TAG, String.format("Saved in database %s", result > 0 ? "successful" : "failed"));
        return result > 0;
    }

    @Override
    public Observable<List<PresetInfoDTO>> observePresets() {
        // The subject itself is handed out as an Observable, so subscribers receive the latest
        // list at once if one was published.
        return presetsSubject;
    }

    /**
     * Flattens the id map into a raw list in the map's value order.
     */
    private static List toPresetList(PresetListDTO presetListDTO) throws Exception {
        return new ArrayList<>(presetListDTO.getPresets().values());
    }

    @Override public Observable<List<PresetInfoDTO>> requestPresetUpdates() {
        // Each refreshed PresetListDTO is turned into a plain list; this path does not write
        // presetsById or the subjects.
        return presetSource.requestUpdates().map(presetListDTO -> toPresetList(presetListDTO));
    }

    @Override
    public void clearPresetCache() {
        // The stored "PRESET_E_TAG1" value is removed before the cache file is deleted; a failed
        // delete is only logged.
        DrumPadMachineApplication.getPrefs().edit().remove("PRESET_E_TAG1").apply();
        try {
            FilePresetCache.getCacheFile(context).delete();
        } catch (Exception e) {
            Logger2.logException(TAG, String.format("Can't delete cache file from " +
                                                   "FileProvider due reason: %s", e.getMessage()), e);
        }
    }

    /**
     * Two paths. With no settings row, the pack is checked the old way and, if it passes, recorded
     * as downloaded with the preset's version. With a row, the row must say downloaded at the same
     * version, and then each listed file must have a name and exist. Example: row version 3
     * against preset version 4 gives false without touching the disk.
     */
    private boolean checkPresetDownloaded(PresetInfoDTO presetInfo) {
        Logger2.debug(TAG, String.format("Check if downloaded preset with id=%s", presetInfo.getId()));
        String parentDir = AppUtils.getDownloadDir(context, presetInfo.getId() + "");
        Logger2.debug(TAG, String.format("ParentDir for preset with id=%s is '%s'", presetInfo.getId(), parentDir));
        // Only logs; the checks below still run whether or not the folder exists.
        if (!new File(parentDir).exists()) {
            Logger2.debug(TAG, String.format("ParentDir for preset with id=%s not found, mark as failed", presetInfo.getId()));
        }
        Logger2.debug(TAG, String.format("Extract settings info from database for preset with id=%s", presetInfo.getId()));
        PresetSettingsDTO userSettings = database.presetSettings().getSettingForPresetId(presetInfo.getId());
        if (userSettings == null) {
            Logger2.debug(TAG, String.format("Can't load settings info from database for preset with id=%s, " +
                                                   "possible preset stored in old format",
                                              presetInfo.getId()));
            boolean validated = validateFiles(parentDir, presetInfo);
            Logger2.debug(TAG, String.format("Old format validation %s", validated ? "successful" : "failed"));
            // Returns the result of the database write, so a failed upsert gives false even when
            // the files passed.
            return validated ? updatePresetState(presetInfo.getId(), true, presetInfo.getVersion())
                    : validated;
        }
        Logger2.debug(TAG, String.format("Settings for preset with id=%s is '%s'", presetInfo.getId(), userSettings.toString()));
        if (!userSettings.isDownloaded() || userSettings.getVersion() != presetInfo.getVersion()) {
            Logger2.debug(TAG, "In settings preset marked as not downloaded or " +
                                     "with incompatible version, mark as failed");
            return false;
        }
        Logger2.debug(TAG, "Check if all files available");
        // An empty name fails without a database write; a missing file, below, also records the
        // pack as not downloaded.
        for (String fileName : presetInfo.getFiles().values()) {
            Logger2.debug(TAG, String.format("Validate file '%s'", fileName));
            if (TextUtils.isEmpty(fileName)) {
                Logger2.debug(TAG, "File name empty mark as failed");
                return false;
            }
            File file = new File(parentDir, fileName);
            if (!file.exists()) {
                Logger2.debug(TAG, "File not available, mark as failed");
                // Stored as not downloaded with version 1, so the row test above fails on later
                // checks until the row is rewritten.
                updatePresetState(presetInfo.getId(), false, 1);
                return false;
            }
            Logger2.debug(TAG, "File exist");
        }
        Logger2.debug(TAG, String.format("All looks ok for preset with id=%s, mark as success", presetInfo.getId()));
        return true;
    }

    /**
     * Check for packs with no settings row: each file name must be non-empty, the number in the
     * pack's "version" file must equal the preset version, and each file must exist. The version
     * is read once per file, and a preset with no files passes without reading it.
     */
    private boolean validateFiles(String parentDir, PresetInfoDTO presetInfo) {
        for (String fileName : presetInfo.getFiles().values()) {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            }
            if (presetInfo.getVersion() != AppUtils.readIntFromFile(
                    new File(parentDir, "version"))) {
                return false;
            }
            File file = new File(parentDir, fileName);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Releases the constructor's subscriptions. Nulling the field makes isDisposed() return true,
     * and the null check makes repeated calls harmless.
     */
    @Override
    public void dispose() {
        io.reactivex.disposables.CompositeDisposable subscriptions = this.subscriptions;
        if (subscriptions != null) {
            subscriptions.dispose();
        }
        this.subscriptions = null;
        // Completing the subjects ends the streams of all their current observers.
        presetsSubject.onComplete();
        categoriesSubject.onComplete();
    }

    @Override
    public boolean isDisposed() {
        return subscriptions == null;
    }

    @Override public void markPresetOpened(int presetId) {
        // Acts only the first time an id is opened: marks it, then sends "new-presets-updated" and
        // a per-preset change broadcast.
        if (!AppUtils.hasOpened(context, presetId + "")) {
            AppUtils.markOpened(context, presetId + "");
            Intent intent = new Intent("new-presets-updated");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            notifyPresetChanged(presetId);
        }
    }

    /**
     * Stores the given id as the current preset, in memory and as a string under "cur_preset_id".
     * getCurrentPresetId reads it back.
     */
    @Override public void setCurrentPresetId(int presetId) {
        currentPresetId = presetId;
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .edit().putString("cur_preset_id", presetId + "").apply();
    }

    @Override
    public int getCurrentPresetId() {
        // Restored once from the "cur_preset_id" string, with the default preset id when the key
        // is absent. A value that does not parse, e.g. "abc", falls back to the default preset id.
        if (currentPresetId < 0) {
            SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            try {
                currentPresetId = Integer.valueOf(prefs.getString("cur_preset_id", ApiUrls.DEFAULT_PRESET_ID + ""));
            } catch (Exception e) {
                Logger2.logException(TAG, String.format(
                        "Can't restore currentPresetId, due reason: %s", e.getMessage()), e);
                currentPresetId = ApiUrls.DEFAULT_PRESET_ID;
            }
            // Only the secondary preset is checked for a valid download; when it fails, the
            // default id is used and written back to preferences. Other ids are returned
            // unchecked.
            if (currentPresetId  == ApiUrls.SECONDARY_PRESET_ID && !hasValidDownload(currentPresetId)) {
                currentPresetId = ApiUrls.DEFAULT_PRESET_ID;
                setCurrentPresetId(currentPresetId);
            }
        }
        return currentPresetId;
    }

    /**
     * May block in getPresetsMap. Math.random is in [0,1), so the index stays below the map size:
     * with 10 presets and 0.37 the index is 3. With an empty map, indexing the empty array throws,
     * which is caught, and null is returned.
     */
    @Override public PresetInfoDTO getRandomPreset() {
        PresetInfoDTO presetInfo = null;
        try {
            ConcurrentHashMap<Integer, PresetInfoDTO> presets = getPresetsMap();
            double random = Math.random();
            int index = (int) (random * presets.size());
            try {
                Logger2.debug(TAG, String.format("Random index is %s", index));
                presetInfo = presets.values().toArray(new PresetInfoDTO[presets.size()])[index];
                Logger2.debug(TAG, String.format("Id for random preset is %s", presetInfo.getId()));
            } catch (Exception e) {
                Logger2.logException(TAG, String.format(
                        "Can't find random preset due reason: %s", e.getMessage()), e);
            }
        } catch (Exception e) {
            Logger2.logException(TAG, String.format(
                    "Can't find random preset due reason: %s", e.getMessage()), e);
        }
        return presetInfo;
    }

    @Override
    public Observable<List<CategoryInfoDTO>> observeCategories() {
        return categoriesSubject;
    }

    @Override public List<PresetInfoDTO> getPresetsInCategory(String categoryTitle) {
        // The title must match a stored, already localized title exactly; an empty or unknown
        // title gives an empty list.
        CategoryInfoDTO category = findCategory(categoryTitle);
        List<PresetInfoDTO> items = new ArrayList<>();
        if (category != null) {
            for (PresetInfoDTO presetInfoDTO : getPresetsMap().values()) {
                // Deleted presets are left out; membership is decided by the category's contains.
                if (!presetInfoDTO.isDELETED() && category.contains(presetInfoDTO)) {
                    items.add(presetInfoDTO);
                }
            }
        }
        Collections.sort(items, new PresetOrderComparator());
        return items;
    }

    /**
     * Picks a preset to promote: after sorting by orderBy from highest down, returns the first
     * that is not deleted, not enabled (premium), not active (locked) and has an id at or above
     * the last promoted one. The chosen id is saved when it differs. Returns null when none
     * qualifies.
     */
    @Override public PresetInfoDTO getDefaultPreset() {
        List<PresetInfoDTO> items = new ArrayList<>(getPresetsMap().values());
        SharedPreferences prefs = DrumPadMachineApplication.getPrefs();
        final int lastPromotedId = prefs.getInt("prefs_last_promoted_preset", -1);
        Collections.sort(items, new Comparator<PresetInfoDTO>() {
            @Override public int compare(PresetInfoDTO lhs, PresetInfoDTO rhs) {
                // Negating the comparison puts the highest orderBy first.
                return -Integer.compare(lhs.getOrderBy(), rhs.getOrderBy());
            }
        });
        for (PresetInfoDTO presetInfoDTO : items) {
            if (!presetInfoDTO.isDELETED() && !isPresetEnabled(presetInfoDTO.getId())
                        && !isPresetActive(presetInfoDTO.getId())
                        && presetInfoDTO.getId() >= lastPromotedId) {
                if (lastPromotedId != presetInfoDTO.getId()) {
                    prefs.edit().putInt("prefs_last_promoted_preset", presetInfoDTO.getId()).apply();
                }
                return presetInfoDTO;
            }
        }
        return null;
    }

    /**
     * Returns a byte count. It sums the lengths of the directory's direct children without
     * descending into subfolders. Any exception, including a null file list, gives 0.
     */
    @Override public long getPresetSize(int id) {
        String path = AppUtils.getDownloadDir(context, id + "");
        try {
            long dirSize = 0;
            File presetDir = new File(path);
            if (presetDir.isDirectory()) {
                File[] files = presetDir.listFiles();
                for (File file : files) {
                    dirSize += file.length();
                }
                return dirSize;
            } else {
                return presetDir.length();
            }
        } catch (Exception e) {
            Logger2.logException(TAG, String.format(Locale.US, "Can't calculate pack size for " +
                                                              "preset with id = %d, due reason: %s", id,
                                              e.getMessage()), e);
            return 0;
        }
    }

    /**
     * Moves a pack folder aside by renaming it to the "t"+id folder under the download dir.
     * Returns true only when the rename succeeds; every other path logs and gives false.
     */
    @Override public boolean movePresetToTrash(int id) {
        try {
            Logger2.debug(TAG, String.format(Locale.US, "Try to move to trash preset with id %d", id));
            String path = AppUtils.getDownloadDir(context, id + "");
            Logger2.debug(TAG, String.format(Locale.US, "Store path for preset with id %d is %s", id, path));
            File presetDir = new File(path);
            if (presetDir.exists() && presetDir.isDirectory()) {
                Logger2.debug(TAG, String.format(Locale.US, "Local folder for preset with id %d " +
                                                                   "exists, try to move it to trash", id));
                String trashFolderPath = AppUtils.getDownloadDir(context, "t" + id);
                Logger2.debug(TAG, String.format(Locale.US, "Trash folder for preset with id %d is %s", id,
                                                  trashFolderPath));
                File trashFolder = new File(trashFolderPath);
                // A leftover trash folder for the same id is deleted first so the rename has a
                // free target; a failed delete is only logged and the rename is still tried.
                if (trashFolder.exists()) {
                    Logger2.debug(TAG, String.format(Locale.US, "Trash folder %s exist, try to delete first",
                                                      trashFolderPath));
                    if (CommonUtils.deleteRecursively(trashFolder)) {
                        Logger2.debug(TAG, String.format(Locale.US, "Trash folder for preset %d is " +
                                                                           "succesfully deleted in path %s", id,
                                                          trashFolderPath));
                    } else {
                        Logger2.warn(TAG, String.format(Locale.US, "Can't delete trash folder in " +
                                                                           "path %s", trashFolderPath));
                    }
                }
                if (presetDir.renameTo(new File(trashFolderPath))) {
                    Logger2.debug(TAG, String.format(Locale.US, String.format(
                                              "Music files for preset with id %d was successfully moved to trash folder: %s",
                                              id, trashFolder)));
                    return true;
                }
            }
        } catch (Exception e) {
            Logger2.logException(TAG, String.format(Locale.US, "Can't move to trash preset with id = %d," +
                                                              " due reason: %s", id, e.getMessage()), e);
            Crashlytics.logException(e);
        }
        Logger2.debug(TAG, String.format(Locale.US, "Somesing wrong, can't move preset with id %d into trash", id));
        return false;
    }

    /**
     * Reverse of movePresetToTrash: any current pack folder for the id is deleted, then the trash
     * folder is renamed back. Returns true only on a successful rename.
     */
    @Override public boolean restorePresetFromTrash(int id) {
        try {
            Logger2.debug(TAG, String.format(Locale.US, "Try to move from trash preset with id %d", id));
            String trashFolderPath = AppUtils.getDownloadDir(context, "t" + id);
            Logger2.debug(TAG, String.format(Locale.US, "Trash folder for preset with id %d is %s", id,
                                              trashFolderPath));
            File trashFolder = new File(trashFolderPath);
            if (trashFolder.exists() && trashFolder.isDirectory()) {
                Logger2.debug(TAG, String.format(
                        Locale.US, "Trash folder for preset with id %d exists, try to restore it",
                        id));
                String samplesDir = AppUtils.getDownloadDir(context, id + "");
                File sampleFolder = new File(samplesDir);
                if (sampleFolder.exists()) {
                    Logger2.debug(TAG, String.format(
                            Locale.US, "Sample folder %s exist, try to delete first",
                            samplesDir));
                    if (CommonUtils.deleteRecursively(sampleFolder)) {
                        Logger2.debug(TAG, String.format(
                                Locale.US, "Sample folder for preset %d is " +
                                        "succesfully deleted in path %s", id,
                                samplesDir));
                    } else {
                        Logger2.warn(TAG, String.format(Locale.US, "Can't delete sample folder in " +
                                                                           "path %s", samplesDir));
                    }
                }
                if (trashFolder.renameTo(sampleFolder)) {
                    CommonUtils.deleteRecursively(trashFolder);
                    PresetInfoDTO presetInfoDTO = getPreset(id);
                    if (presetInfoDTO != null) {
                        // Recording the preset's current version lets checkPresetDownloaded's
                        // version test pass for the restored pack.
                        updatePresetState(id, true, presetInfoDTO.getVersion());
                    }
                    Logger2.debug(TAG, String.format(Locale.US, String.format(
                            "Music files for preset with id %d was successfully restored to sample folder: %s",
                            id, samplesDir)));
                    return true;
                }
            } else {
                Logger2.debug(TAG, String.format(
                        Locale.US, "Can't find trash folder for preset with id %d, failed to restore",
                        id));
            }
        } catch (Exception e) {
            Logger2.logException(TAG, String.format(
                    Locale.US, "Can't move to trash preset with id = %d," +
                            " due reason: %s", id, e.getMessage()), e);
            Crashlytics.logException(e);
        }
        Logger2.debug(TAG, String.format(
                Locale.US, "Somesing wrong, can't restore preset with id %d from trash",
                id));
        return false;
    }

    /**
     * Deletes every subdirectory whose name starts with "t", which is how movePresetToTrash names
     * trash folders. Afterwards cleanupStorage runs unless "prefs_auto_clean" is false; it
     * defaults to true.
     */
    @Override
    public void cleanupDownloads() {
        String samplesDir = AppUtils.getDownloadDir(context, "");
        File dir = new File(samplesDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] dirs = dir.listFiles();
            // A null listing, as when the folder cannot be read, or an empty one skips the trash
            // pass but not the storage step.
            if (dirs != null && dirs.length > 0) {
                for (File subDir : dirs) {
                    if (subDir.isDirectory() && subDir.getName().startsWith("t")) {
                        if (CommonUtils.deleteRecursively(subDir)) {
                            Logger2.debug(TAG, String.format("Deleted trash dir from path %s", subDir.getAbsolutePath()));
                        }
                    }
                }
            } else {
                Logger2.debug(TAG, "Samples dir is empty or permissions still not granted, skip cleanup trashes");
            }
        }
        if (DrumPadMachineApplication.getPrefs().getBoolean("prefs_auto_clean", true)) {
            cleanupStorage();
        }
    }

    /**
     * Chooses how many recent packs to keep from the free space of the download folder: above 1.5
     * GB none are deleted, above 1 GB 12 are kept, above 0.7 GB 6, otherwise 3. Example: 0.8 GB
     * free keeps the 6 newest.
     */
    public void cleanupStorage() {
        String samplesDir = AppUtils.getDownloadDir(context, "");
        File dir = new File(samplesDir);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        long mb = 1024 * 1024;
        // mb * 1024 is 1073741824 bytes, so free is in gigabytes as a float.
        float free = dir.getFreeSpace() / (float) (mb * 1024);
        Logger2.debug(TAG, String.format("Availible free space: %f GB", free));
        if (free > 1.5f) {
            Logger2.debug(TAG, "Availible free space is more than 1.5GB skip clean up step");
            return;
        } else if (free > 1.f) {
            Logger2.debug(TAG, "Availible free space is from 1GB to 1.5GB, delete all after 12 packs");
            deleteOldPacks(12, -1);
            return;
        } else if (free > 0.7f) {
            Logger2.debug(TAG, "Availible free space is from 0.7GB to 1GB, delete all after 6 packs");
            deleteOldPacks(6, -1);
            return;
        } else {
            Logger2.debug(TAG, "Free space is too low, delete all after 3 packs");
            deleteOldPacks(3, -1);
        }
    }

    /**
     * Runs on the io scheduler and returns at once. Packs from MyMusicLoader are sorted newest
     * first, filtered, the first limit are skipped, and each one after that is deleted. A negative
     * dateOlderThan turns the date filter off. Example: limit 6 with 10 qualifying packs deletes
     * the 4 oldest.
     */
    private void deleteOldPacks(final int limit, final long dateOlderThan) {
        MyMusicLoader presetsSource = new MyMusicLoader();
        // Checks go through the application's preset repository, not necessarily this instance.
        final PresetRepository presetManager = DrumPadMachineApplication.getInstance().getPresetManager();
        presetsSource.loadMyMusic()
                .toFlowable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapIterable(myMusicDTOs -> myMusicDTOs)
                .sorted(new Comparator<MyMusicDTO>() {
                    @Override
                    public int compare(MyMusicDTO t1, MyMusicDTO t2) {
                        // Null entries are sorted last.
                        if (t1 == null) {
                            return 1;
                        } else if (t2 == null) {
                            return -1;
                        }
                        // A later date sorts first, giving newest-first order.
                        if (t2.getDate() < t1.getDate())
                            return -1;
                        else if (t2.getDate() == t1.getDate())
                            return 0;
                        else
                            return 1;
                    }
                })
                .filter(preset ->
                        (dateOlderThan < 0 || preset.getDate() < dateOlderThan)
                                && !presetManager.isPresetCustom(preset.getId())
                                && presetManager.hasValidDownload(preset.getId()))
                .skip(limit)
                .doOnNext(myMusic -> {
                    deletePack(presetManager, myMusic);
                })
                .subscribe();
    }

    /**
     * Deletes only the pack folder; the settings row for the id is left as it is. Any exception is
     * caught inside, so one failed pack does not end the stream.
     */
    private void deletePack(PresetRepository presetManager, MyMusicDTO myMusic) throws Exception {
        Logger2.info(TAG, String.format("Need to delete %s", myMusic.getTitle()));
        try {
            // The pack in use is never deleted here.
            if (presetManager.getCurrentPresetId() != myMusic.getId()) {
                String path = AppUtils.getDownloadDir(context, myMusic.getId() + "");
                if (CommonUtils.deleteRecursively(new File(path))) {
                    Logger2.info(TAG, String.format("Pack %s with id %s was succesfully deleted", myMusic.getTitle(),
                                                      myMusic.getId()));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Single<PresetInfoDTO> loadPreset(final int id) {
        // Negative ids get EMPTY_PRESET and known ids the cached object, so only unknown
        // non-negative ids reach the network.
        final PresetInfoDTO presetInfo = getPreset(id);
        if (presetInfo != null) {
            return Single.just(presetInfo);
        }
        // A Retrofit client is built per call against the content base URL, with Gson conversion
        // and requests run on the io scheduler; a successful result is stored in the map.
        return new Retrofit.Builder()
                .baseUrl(ApiUrls.getContentBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
                .build()
                .create(PresetConfigApi.class)
                .getPresetInfo(id)
                .doOnSuccess(presetInfoDTO -> {
                    storePreset(id, presetInfoDTO);
                });
    }

    /**
     * Adds the fetched preset to the map and announces the change. presetSource.requestUpdates is
     * then called.
     */
    private void storePreset(int id, PresetInfoDTO presetInfo) throws Exception {
        presetsById.put(id, presetInfo);
        notifyPresetsConfigChanged();
        presetSource.requestUpdates();
    }

    private CategoryInfoDTO findCategory(String title) {
        // Exact, case-sensitive match against the stored titles; a null or empty title gives null.
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        for (CategoryInfoDTO item : categories) {
            if (title.equals(item.getTitle())) {
                return item;
            }
        }
        return null;
    }

    private void notifyPresetChanged(int infoId) {
        // Carries the preset id in an extra so receivers can refresh a single preset.
        Intent intent = new Intent("com.melvatia.drumpadmachine.info_cahnged");
        intent.putExtra("com.melvatia.drumpadmachine.extra_preset_id", infoId);
        LocalBroadcastManager.getInstance(DrumPadMachineApplication.getInstance()).sendBroadcast(intent);
    }

    private void notifyPresetsConfigChanged() {
        // Broadcast after each change to the preset map.
        Intent intent = new Intent("com.melvatia.drumpadmachine.presets_config_changed");
        LocalBroadcastManager.getInstance(DrumPadMachineApplication.getInstance()).sendBroadcast(intent);
    }
}
