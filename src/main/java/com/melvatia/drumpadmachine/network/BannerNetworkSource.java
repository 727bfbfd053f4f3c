package com.melvatia.drumpadmachine.network;

import com.melvatia.drumpadmachine.datasource.BundledDataSource;

/**
 * Banner source backed by the network; adds nothing to BundledDataSource.
 */
public interface BannerNetworkSource extends BundledDataSource {
}
