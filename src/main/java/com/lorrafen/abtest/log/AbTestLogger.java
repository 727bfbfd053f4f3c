/*
 * Sends A/B test errors to one static module logger at SEVERE; setLevel changes that logger for
 * the whole process.
 */
package com.lorrafen.abtest.log;

import com.lorrafen.util.ModuleLogger;

import java.util.logging.Level;

/**
 * A/B test module log, tag "AbTestModule".
 */
public final class AbTestLogger {

    private static final ModuleLogger logger = new ModuleLogger("com.lorrafen.abtest", "AbTestModule");

    public static void setLevel(Level level) {
        logger.setLevel(level);
    }

    public static void logError(String msg, Throwable throwable) {
        logger.log(Level.SEVERE, msg, throwable);
    }
}
