/*
 * Static front for the cross-promo logger; setLevel filters every method below.
 */
package com.lorrafen.crosspromo.log;

import com.lorrafen.util.ModuleLogger;

import java.util.logging.Level;

/**
 * Cross-promo module log, tag "CrossPromoModule".
 */
public final class CrossPromoLog {

    private static final ModuleLogger logger = new ModuleLogger("com.lorrafen.crosspromo", "CrossPromoModule");

    public static void setLevel(Level level) {
        logger.setLevel(level);
    }

    public static void verbose(String msg, Object... args) {
        logger.log(Level.FINE, msg, args);
    }

    /**
     * debug logs at CONFIG, above verbose's FINE, so setting CONFIG shows debug lines but hides
     * verbose ones.
     */
    public static void debug(String msg, Object... args) {
        logger.log(Level.CONFIG, msg, args);
    }

    public static void info(String msg, Object... args) {
        logger.log(Level.INFO, msg, args);
    }

    public static void warning(String msg, Object... args) {
        logger.log(Level.WARNING, msg, args);
    }

    /**
     * error logs at SEVERE, the highest level, so it shows unless logging is turned off.
     */
    public static void error(String msg, Object... args) {
        logger.log(Level.SEVERE, msg, args);
    }
}
