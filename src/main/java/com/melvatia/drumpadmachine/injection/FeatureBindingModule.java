package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.banners.BannerInfoLoader;
import com.melvatia.drumpadmachine.banners.BannerInfoSource;
import com.melvatia.drumpadmachine.datasource.bundled.BannerSource;
import com.melvatia.drumpadmachine.datasource.bundled.BundledBannerSource;
import com.melvatia.drumpadmachine.cache.BannerMemoryCache;
import com.melvatia.drumpadmachine.datasource.file.BannerCache;
import com.melvatia.drumpadmachine.datasource.file.FileBannerCache;
import com.melvatia.drumpadmachine.network.BannerNetworkLoader;
import com.melvatia.drumpadmachine.network.BannerNetworkSource;

import javax.inject.Singleton;

/**
 * The methods are package-private, so only classes in com.melvatia.drumpadmachine.injection,
 * such as the binding factories here, can call them. Each returns its argument, exposing a
 * concrete banner class under its interface.
 */
public class FeatureBindingModule {

	@Singleton
	BannerInfoSource bindBannerInfoSource(BannerInfoLoader source) {
		return source;
	}

	@Singleton
	BannerSource bindBannerSource(BundledBannerSource source) {
		return source;
	}

	@Singleton
	BannerCache bindFileBannerCache(FileBannerCache source) {
		return source;
	}

	/**
	 * BannerMemoryCache becomes the single BannerCache that all banner sources share.
	 */
	@Singleton
	com.melvatia.drumpadmachine.cache.BannerCache bindBannerMemoryCache(BannerMemoryCache source) {
		return source;
	}

	@Singleton
	BannerNetworkSource bindBannerNetworkSource(BannerNetworkLoader source) {
		return source;
	}
}
