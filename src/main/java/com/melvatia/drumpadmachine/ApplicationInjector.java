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
     * Each setter writes one field of the application directly. Nothing checks for null or
     * prevents replacing a value that is already set.
     */
    public static void setAppPreferences( DrumPadMachineApplication activity, SessionSettings appPreferences )
    {
        activity.sessionSettings = appPreferences;
    }

    public static void setPresetManager(
            DrumPadMachineApplication activity, PresetRepository presetManager )
    {
        activity.presetRepository = presetManager;
    }

    public static void setPresetsConfigLoader(
            DrumPadMachineApplication activity, PresetListLoader presetLoader )
    {
        activity.presetListLoader = presetLoader;
    }

    /**
     * This stores a BillingManager in billingManager. setBillingManager below stores a PresetApi
     * in presetApi.
     */
    public static void setSubscriptionManager(
            DrumPadMachineApplication activity, BillingManager subscriptionManager )
    {
        activity.billingManager = subscriptionManager;
    }

    public static void setBillingManager( DrumPadMachineApplication activity, PresetApi billingManager )
    {
        activity.presetApi = billingManager;
    }

    public static void setDatabase( DrumPadMachineApplication activity, DPMDataBase database )
    {
        activity.dataBase = database;
    }

    public static void setAppExecutor( DrumPadMachineApplication activity, TaskRunner executor )
    {
        activity.taskRunner = executor;
    }

    public static void setStartupHelper( DrumPadMachineApplication activity, SessionTimer startupHelper )
    {
        activity.sessionTimer = startupHelper;
    }

    public static void setBannerManager( DrumPadMachineApplication activity, BannerInfoSource bm )
    {
        activity.bannerInfoSource = bm;
    }
}
