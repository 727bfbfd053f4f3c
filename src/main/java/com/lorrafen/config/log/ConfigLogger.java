/*
 * Static front for the config module's logger: each method picks a java.util.logging level and
 * passes the message and arguments on, and setLevel filters all of them.
 */
package com.lorrafen.config.log;

import com.lorrafen.util.ModuleLogger;

import java.util.logging.Level;

/**
 * Config module log, tag "ConfigModule".
 */
public final class ConfigLogger {

    private static final ModuleLogger logger = new ModuleLogger("com.lorrafen.config", "ConfigModule");

    public static void setLevel(Level level) {
        logger.setLevel(level);
    }

    /**
     * log writes at CONFIG, which lies between INFO and FINE.
     */
    public static void log(String msg, Object... args) {
        logger.log(Level.CONFIG, msg, args);
    }

    /**
     * verbose and debug both write at FINE, so one level setting shows or hides both.
     */
    public static void verbose(String msg, Object... args) {
        logger.log(Level.FINE, msg, args);
    }

    public static void debug(String msg, Object... args) {
        logger.log(Level.FINE, msg, args);
    }

    public static void info(String msg, Object... args) {
        logger.log(Level.INFO, msg, args);
    }

    public static void error(String msg, Object... args) {
        logger.log(Level.SEVERE, msg, args);
    }
}
