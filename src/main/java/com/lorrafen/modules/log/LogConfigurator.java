/*
 * Applies one java.util.logging Level to the loggers of seven modules, so a single call raises or
 * silences all module logging together.
 */
package com.lorrafen.modules.log;

import com.lorrafen.abtest.log.AbTestLogger;
import com.lorrafen.analytics.log.Log2;
import com.lorrafen.config.log.ConfigLogger;
import com.lorrafen.consent.c.ConsentLog;
import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.lifecycle.log.LifecycleLogger;
import com.lorrafen.web.log.Logger2;

import java.util.logging.Level;

public final class LogConfigurator {

    @SuppressWarnings("WeakerAccess")
    public static void setLogLevel(Level level) {
        AbTestLogger.setLevel(level);
        Log2.setLevel(level);
        ConfigLogger.setLevel(level);
        ConsentLog.setLevel(level);
        CrossPromoLog.setLevel(level);
        LifecycleLogger.setLevel(level);
        Logger2.setLevel(level);
    }
}
