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
        activity.appPreferences = appPreferences;
    }

    public static void setPresetManager(
            DrumPadMachineApplication activity, PresetRepository presetManager )
    {
        activity.presetManager = presetManager;
    }

    public static void setPresetsConfigLoader(
            DrumPadMachineApplication activity, PresetListLoader presetLoader )
    {
        activity.presetsConfigLoader = presetLoader;
    }

    /**
     * This stores a BillingManager in subscriptionManager. setBillingManager below stores a
     * PresetApi in billingManager.
     */
    public static void setSubscriptionManager(
            DrumPadMachineApplication activity, BillingManager subscriptionManager )
    {
        activity.subscriptionManager = subscriptionManager;
    }

    public static void setBillingManager( DrumPadMachineApplication activity, PresetApi billingManager )
    {
        activity.billingManager = billingManager;
    }

    public static void setDatabase( DrumPadMachineApplication activity, DPMDataBase database )
    {
        activity.database = database;
    }

    public static void setAppExecutor( DrumPadMachineApplication activity, TaskRunner executor )
    {
        activity.appExecutor = executor;
    }

    public static void setStartupHelper( DrumPadMachineApplication activity, SessionTimer startupHelper )
    {
        activity.startupHelper = startupHelper;
    }

    public static void setBannerManager( DrumPadMachineApplication activity, BannerInfoSource bm )
    {
        activity.bannerManager = bm;
    }
}
