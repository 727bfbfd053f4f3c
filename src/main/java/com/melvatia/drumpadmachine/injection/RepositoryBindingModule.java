/*
 * Maps each concrete preset class to the interface the rest of the graph asks for: PresetManager,
 * the bundled source, the file and memory caches, and the network loader. Every method returns its
 * argument unchanged. The @Singleton marks on these plain methods cache nothing; AppComponentImpl
 * does the caching through DoubleCheck.
 */
package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.datasource.bundled.BundledPresetSource;
import com.melvatia.drumpadmachine.datasource.bundled.PresetSource;
import com.melvatia.drumpadmachine.cache.PresetMemoryCache;
import com.melvatia.drumpadmachine.datasource.file.FilePresetCache;
import com.melvatia.drumpadmachine.datasource.file.PresetCache;
import com.melvatia.drumpadmachine.network.PresetNetworkLoader;
import com.melvatia.drumpadmachine.network.PresetNetworkSource;
import com.melvatia.drumpadmachine.presets.PresetManager;
import com.melvatia.drumpadmachine.presets.PresetRepository;

import javax.inject.Singleton;

public class RepositoryBindingModule {
    @Singleton
    PresetRepository bindPresetRepository(PresetManager service) {
        return service;
    }

    @Singleton
    PresetSource bindPresetSource(BundledPresetSource repository) {
        return repository;
    }

    @Singleton
    PresetCache bindFilePresetCache(FilePresetCache repository) {
        return repository;
    }

    /**
     * Fully qualified because PresetCache is already imported from datasource.file; this one is
     * the memory cache from the cache package.
     */
    @Singleton
    com.melvatia.drumpadmachine.cache.PresetCache bindPresetMemoryCache(PresetMemoryCache repository) {
        return repository;
    }

    @Singleton
    PresetNetworkSource bindPresetNetworkSource(PresetNetworkLoader repository) {
        return repository;
    }
}
