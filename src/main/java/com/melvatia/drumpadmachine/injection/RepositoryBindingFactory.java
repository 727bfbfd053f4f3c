/*
 * Dagger factory around RepositoryBindingModule.bindPresetSource. AppComponentImpl wraps it in
 * DoubleCheck.provider, and that wrapper is what makes the PresetSource one shared instance;
 * calling get on this factory directly asks bundledPresetSourceProvider again each time.
 */
package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.datasource.bundled.BundledPresetSource;
import com.melvatia.drumpadmachine.datasource.bundled.PresetSource;

/**
 * Produces the PresetSource that PresetListLoader reads bundled presets from. Each get resolves a
 * BundledPresetSource and returns it through bindPresetSource without keeping it.
 */
public final class RepositoryBindingFactory implements dagger.internal.Factory<PresetSource> {

    private final RepositoryBindingModule module;

    private final javax.inject.Provider<BundledPresetSource> provider;

    public RepositoryBindingFactory(RepositoryBindingModule module,
            javax.inject.Provider<BundledPresetSource> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public PresetSource get() {
        return createInstance();
    }

    public PresetSource createInstance() {
        // The bundled source is resolved before the module call, and a null from bindPresetSource
        // throws NullPointerException with this message.
        return dagger.internal.Preconditions.checkNotNull(module.bindPresetSource(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<PresetSource> create(
            RepositoryBindingModule module,
            javax.inject.Provider<BundledPresetSource> provider) {
        return new RepositoryBindingFactory(module, provider);
    }
}
