/*
 * Assigns externally built service objects into the package-visible fields of
 * DrumPadMachineApplication, one setter per field, so that wiring can happen outside the
 * application class. Each setter overwrites the previous value without any check, and a null
 * argument clears that field.
 */
package com.melvatia.drumpadmachine;

import com.melvatia.drumpadmachine.banners.BannerInfoSource;
import com.melvatia.drumpadmachine.billing.BillingManager;
import com.melvatia.drumpadmachine.download.PresetApi;
import com.melvatia.drumpadmachine.executor.TaskRunner;
import com.melvatia.drumpadmachine.presets.PresetListLoader;
import com.melvatia.drumpadmachine.presets.PresetRepository;
import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.session.SessionTimer;
import com.melvatia.drumpadmachine.storage.DPMDataBase;

/**
 * Helper class to inject Application with sutable fields
 */
public final class ApplicationInjector
{
    /**
     * A field keeps its current value until its setter runs; nothing here supplies a default
     * instance.
     */
    public static void setAppPreferences( DrumPadMachineApplication application, SessionSettings appPreferences )
    {
        application.appPreferences = appPreferences;
    }

    public static void setPresetManager(
            DrumPadMachineApplication application, PresetRepository presetManager )
    {
        application.presetManager = presetManager;
    }

    public static void setPresetsConfigLoader(
            DrumPadMachineApplication application, PresetListLoader presetLoader )
    {
        application.presetsConfigLoader = presetLoader;
    }

    public static void setSubscriptionManager(
            DrumPadMachineApplication application, BillingManager subscriptionManager )
    {
        application.subscriptionManager = subscriptionManager;
    }

    public static void setPresetApi( DrumPadMachineApplication application, PresetApi presetApi )
    {
        application.presetApi = presetApi;
    }

    public static void setDatabase( DrumPadMachineApplication application, DPMDataBase database )
    {
        application.database = database;
    }

    /**
     * The executor passed here replaces appExecutor outright; this call does not shut down any
     * previous instance.
     */
    public static void setAppExecutor( DrumPadMachineApplication application, TaskRunner executor )
    {
        application.appExecutor = executor;
    }

    public static void setSessionTimer( DrumPadMachineApplication application, SessionTimer sessionTimer )
    {
        application.sessionTimer = sessionTimer;
    }

    public static void setBannerManager( DrumPadMachineApplication application, BannerInfoSource bannerManager )
    {
        application.bannerManager = bannerManager;
    }
}
