package com.melvatia.drumpadmachine.presets;

import io.reactivex.Observable;
import io.reactivex.Single;

import com.melvatia.drumpadmachine.storage.dto.CategoryInfoDTO;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;

import java.util.List;

/**
 * Preset state is addressed by integer id throughout. getPreset is documented to return null for
 * an unknown id, and MyMusicLoader relies on that to drop stale entries, so implementations should
 * not throw there. getPresetSize returns a long while updatePresetState takes the last play date
 * as an int, so the two values cannot be swapped without conversion.
 */
public interface PresetRepository {

    /**
     * Obtain an index of the selected preset
     *
     * @return index of the selected preset
     */
    int getSelectedIndex();

    /**
     * Specify preset as current
     *
     * @param id - id of the preset to select
     */
    void selectPreset(int id);

    /**
     * Load current preset
     *
     * @return currently loaded preset
     */
    PresetInfoDTO getCurrentPreset();

    /**
     * Load default preset
     *
     * @return default preset
     */
    PresetInfoDTO getDefaultPreset();

    /**
     * Each emission carries a complete list of presets, not a single preset, in the same form as
     * observeRecentPresets.
     */
    Observable<List<PresetInfoDTO>> observeUserPresets();

    /**
     * Query for recently used presets
     *
     * @return list of recently used presets
     */
    Observable<List<PresetInfoDTO>> observeRecentPresets();

    /**
     * Observe on all available category
     *
     * @return list of all supported category
     */
    Observable<List<CategoryInfoDTO>> observeCategories();


    /**
     * Search presets
     * @param query - search query
     * @return list of matched presets
     */
    List<PresetInfoDTO> searchPresets(String query);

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
     * Load preset list
     */
    void refreshPresets();

    /**
     * Pairs with refreshPresets. Both return void, so callers get no signal for when the list has
     * been rebuilt.
     */
    void clearPresets();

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
     * @param isEnable     - <code>true</code> if need enable preset, otherwise <code>false</code>
     * @param lastPlayDate - last play date of the preset
     */
    boolean updatePresetState(int id, boolean isEnable, int lastPlayDate);

    /**
     * Return size of specified preset files
     *
     * @param id - id of a preset
     * @return size of the preset files in bytes
     */
    long getPresetSize(int id);
}
