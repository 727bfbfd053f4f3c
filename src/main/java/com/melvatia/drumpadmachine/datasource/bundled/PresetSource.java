package com.melvatia.drumpadmachine.datasource.bundled;

import com.melvatia.drumpadmachine.datasource.NetworkDataSource;
import com.melvatia.drumpadmachine.storage.dto.PresetListDTO;

/**
 * Load presets list from bundled file
 */
public interface PresetSource extends NetworkDataSource<PresetListDTO> {
}
