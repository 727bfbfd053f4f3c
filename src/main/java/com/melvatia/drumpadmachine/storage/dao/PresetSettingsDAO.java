/*
 * Data access for preset settings rows: the implementing class fills in the abstract insert,
 * update, delete and lookup, and upsertSettings joins insert and update into one call.
 */
package com.melvatia.drumpadmachine.storage.dao;

import androidx.annotation.Keep;

import com.melvatia.drumpadmachine.storage.dto.PresetSettingsDTO;

@Keep
public abstract class PresetSettingsDAO {

    /**
     * Inserts the row, or updates it when a row with the same id exists. A new row gives its row
     * id (the preset id); an updated one gives the changed-row count.
     */
    public long upsertSettings(PresetSettingsDTO item) {

        long id = insetSettings(item);
        // Only a negative insert result leads to the update; a result of 0 or more is returned as
        // it is.
        id = id < 0 ? updateSettings(item) : id;

        return id;
    }

    public abstract long insetSettings(PresetSettingsDTO item);

    public abstract int deleteSettings(PresetSettingsDTO... items);

    public abstract int updateSettings(PresetSettingsDTO item);

    public abstract int deleteSettingsForId(int presetId);

    public abstract PresetSettingsDTO getSettingForPresetId(int presetId);
}
