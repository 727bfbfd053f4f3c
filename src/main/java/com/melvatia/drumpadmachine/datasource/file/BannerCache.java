/*
 * Declares a banner-list source, built on BundledDataSource, that can also persist a list through
 * save.
 */
package com.melvatia.drumpadmachine.datasource.file;

import com.melvatia.drumpadmachine.datasource.BundledDataSource;
import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;

public interface BannerCache extends BundledDataSource<BannerInfoListDTO> {

    void save(BannerInfoListDTO bannerList);
}
