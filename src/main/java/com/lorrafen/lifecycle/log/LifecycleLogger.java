/*
 * Static front for the lifecycle logger: info at INFO, debug at FINE, and setLevel filters both.
 */
package com.lorrafen.lifecycle.log;

import com.lorrafen.util.ModuleLogger;

import java.util.logging.Level;

/**
 * Lifecycle module log, tag "LifecycleModule".
 */
public final class LifecycleLogger {

    private static final ModuleLogger logger = new ModuleLogger("com.lorrafen.lifecycle", "LifecycleModule");

    public static void setLevel(Level level) {
        logger.setLevel(level);
    }

    /**
     * Lets callers test the level before building an expensive message.
     */
    public static boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    public static void info(String msg, Object... args) {
        logger.log(Level.INFO, msg, args);
    }

    public static void debug(String msg, Object... args) {
        logger.log(Level.FINE, msg, args);
    }
}
