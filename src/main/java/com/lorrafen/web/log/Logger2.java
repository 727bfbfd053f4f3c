/*
 * Static facade over one ModuleLogger for the web module; nothing is printed until setLevel lowers
 * the threshold from OFF. Each method passes its arguments to ModuleLogger.log, so a lone
 * Throwable becomes the record's exception.
 */
package com.lorrafen.web.log;

import com.lorrafen.util.ModuleLogger;

import java.util.logging.Level;

/**
 * Web module log, tag "WebModule".
 */
public final class Logger2 {

    private static final ModuleLogger logger = new ModuleLogger("com.lorrafen.web", "WebModule");

    public static void setLevel(Level level) {
        logger.setLevel(level);
    }

    public static void info(String msg, Object... args) {
        logger.log(Level.INFO, msg, args);
    }

    public static void warn(String msg, Object... args) {
        logger.log(Level.WARNING, msg, args);
    }

    public static void error(String msg, Object... args) {
        logger.log(Level.SEVERE, msg, args);
    }
}
