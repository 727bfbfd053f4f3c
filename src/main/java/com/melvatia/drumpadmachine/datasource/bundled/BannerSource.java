package com.melvatia.drumpadmachine.datasource.bundled;

import com.melvatia.drumpadmachine.datasource.BundledDataSource;
import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;

/**
 * Load banner list from bundled resource.
 */
public interface BannerSource extends BundledDataSource<BannerInfoListDTO> {
}
