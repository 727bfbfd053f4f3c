/*
 * Network banner source type; it adds no methods to the bundled data source contract.
 */
package com.melvatia.drumpadmachine.network;

import com.melvatia.drumpadmachine.datasource.BundledDataSource;
import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;

public interface BannerNetworkSource extends BundledDataSource<BannerInfoListDTO> {
}
