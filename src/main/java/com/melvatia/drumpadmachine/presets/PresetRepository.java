package com.melvatia.drumpadmachine.presets;

import io.reactivex.Observable;
import io.reactivex.Single;

import com.melvatia.drumpadmachine.storage.dto.CategoryInfoDTO;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;

import java.util.List;

/**
 * Preset state is addressed by integer id throughout. getPreset is documented to return null for
 * an unknown id, and MyMusicLoader relies on that to drop stale entries, so implementations should
 * not throw there.
 */
public interface PresetRepository {

    /**
     * Obtain id of the default preset
     *
     * @return id of the default preset
     */
    int getDefaultPresetId();

    /**
     * Mark preset as opened, the first time only
     *
     * @param id - id of the preset to mark
     */
    void markPresetOpened(int id);

    /**
     * Pick a random preset
     *
     * @return random preset, or null if none
     */
    PresetInfoDTO getRandomPreset();

    /**
     * Load default preset
     *
     * @return default preset
     */
    PresetInfoDTO getDefaultPreset();

    /**
     * Each emission carries a complete list of presets, not a single preset, in the same form as
     * requestPresetUpdates.
     */
    Observable<List<PresetInfoDTO>> observePresets();

    /**
     * Request preset list updates from network
     *
     * @return list of presets from network
     */
    Observable<List<PresetInfoDTO>> requestPresetUpdates();

    /**
     * Observe on all available category
     *
     * @return list of all supported category
     */
    Observable<List<CategoryInfoDTO>> observeCategories();


    /**
     * Presets of a category
     * @param categoryTitle - title of the category
     * @return list of presets in the category
     */
    List<PresetInfoDTO> getPresetsInCategory(String categoryTitle);

    /**
     * Whether specified preset is active
     *
     * @param id - id of a preset
     * @return <b>true</b> if active, <b>false</b> otherwise
     */
    boolean isPresetActive(int id);


    /**
     * Whether the files of specified preset are downloaded and match its version
     *
     * @param id - id of a preset
     * @return <b>true</b> if downloaded and valid, <b>false</b> otherwise
     */
    boolean hasValidDownload(int id);

    /**
     * Return id of the current preset
     *
     * @return id of the current preset
     */
    int getCurrentPresetId();

    /**
     * Move files of specified preset to the trash
     *
     * @param id - id of a preset
     * @return <b>true</b> if moved, <b>false</b> otherwise
     */
    boolean movePresetToTrash(int id);


    /**
     * Get PresetInfo by its id
     *
     * @param id - preset id
     * @return preset or null if not found
     */
    PresetInfoDTO getPreset(int id);

    /**
     * Check if preset has been downloaded
     *
     * @param id id of a preset
     * @return <b>true</b> if downloaded, <b>false</b> otherwise
     */
    boolean isPresetDownloaded(int id);

    /**
     * Check if preset is enabled
     *
     * @param id of preset
     * @return <b>true</b> if preset enabled, <b>false</b> otherwise
     */
    boolean isPresetEnabled(int id);

    /**
     * Check if preset is custom
     *
     * @param id of preset
     * @return <b>true</b> if preset custom, <b>false</b> otherwise
     */
    boolean isPresetCustom(int id);

    /**
     * Check if preset ships with the app instead of being downloaded
     *
     * @param id of preset
     * @return <b>true</b> if the preset's pack is bundled, <b>false</b> otherwise
     */
    boolean isInternalPreset(int id);

    /**
     * Check the preset's files again and store its download state
     *
     * @param id - id of a preset
     */
    void refreshPreset(int id);

    /**
     * Specify preset as current
     *
     * @param id - id of preset
     */
    void setCurrentPresetId(int id);

    /**
     * Load preset data
     *
     * @param id - id of preset to load
     * @return single which emits the loaded preset
     */
    Single<PresetInfoDTO> loadPreset(int id);

    /***
     * Delete trashed preset files, and old packs when storage is low
     */
    void cleanupDownloads();

    /**
     * Forget the cached preset list: its ETag and its cache file
     */
    void clearPresetCache();

    /**
     * Restore files of specified preset from the trash
     * @param id - id of the preset
     * @return  <b>true</b> if restored, <b>false</b> otherwise
     */
    boolean restorePresetFromTrash(int id);

    /**
     * Update state of specified preset
     *
     * @param id           - id of a preset
     * @param isDownloaded - <code>true</code> if preset files are downloaded, otherwise <code>false</code>
     * @param version      - version of the preset files
     */
    boolean updatePresetState(int id, boolean isDownloaded, int version);

    /**
     * Return size of specified preset files
     *
     * @param id - id of a preset
     * @return size of the preset files in bytes
     */
    long getPresetSize(int id);
}
