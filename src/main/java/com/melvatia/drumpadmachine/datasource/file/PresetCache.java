/*
 * Declares a preset-list DataSource that also accepts a list to persist through save.
 */
package com.melvatia.drumpadmachine.datasource.file;

import com.melvatia.drumpadmachine.datasource.DataSource;
import com.melvatia.drumpadmachine.storage.dto.PresetListDTO;

public interface PresetCache extends DataSource<PresetListDTO> {

    void save(PresetListDTO presetList);

}
