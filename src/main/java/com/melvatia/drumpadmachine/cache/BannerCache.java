/*
 * Banner data source that can also be written: saveBanners stores a list for later loads.
 */
package com.melvatia.drumpadmachine.cache;

import com.melvatia.drumpadmachine.datasource.BundledDataSource;
import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;

public interface BannerCache extends BundledDataSource<BannerInfoListDTO> {
    void saveBanners(BannerInfoListDTO banners);
}
