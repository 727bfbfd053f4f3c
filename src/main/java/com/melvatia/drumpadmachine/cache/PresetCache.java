/*
 * Preset data source that also accepts writes through savePresets, used to store fetched lists.
 */
package com.melvatia.drumpadmachine.cache;

import com.melvatia.drumpadmachine.datasource.NetworkDataSource;
import com.melvatia.drumpadmachine.storage.dto.PresetListDTO;

public interface PresetCache extends NetworkDataSource<PresetListDTO> {
    void savePresets(PresetListDTO presets);
}
