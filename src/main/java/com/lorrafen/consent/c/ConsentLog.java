/*
 * Routes the module's log messages through a java.util.logging Logger into Android logcat under
 * the tag "ConsentModule". The static block lets the logger accept every level but starts the
 * handler at OFF, so nothing is printed until setLevel lowers the handler level, and from then on
 * the handler alone decides what gets printed. config, info and error map to CONFIG, INFO and
 * SEVERE, and the varargs forms format with Locale.ENGLISH first.
 */
package com.lorrafen.consent.c;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ConsentLog {
    private static final Logger logger = Logger.getLogger("com.lorrafen.consent");
    private static final LogcatHandler handler = new LogcatHandler();

    static {
        // Without this, records would also go to the root logger's handlers and be printed a
        // second time.
        logger.setUseParentHandlers(false);

        logger.setLevel(Level.ALL);
        handler.setLevel(Level.OFF);

        LogManager.getLogManager().addLogger(logger);
        attachHandler(logger, handler);
    }

    public static void setLevel(Level level) {
        handler.setLevel(level);
    }

    private static void log(Level level, String msg) {
        logger.log(level, msg);
    }

    private static void log(Level level, String msg, Throwable throwable) {
        logger.log(level, msg, throwable);
    }

    private static void logFormatted(Level level, String msg, Object... args) {
        log(level, String.format(Locale.ENGLISH, msg, args));
    }

    public static void config(String msg) {
        log(Level.CONFIG, msg);
    }

    public static void config(String msg, Object... args) {
        logFormatted(Level.CONFIG, msg, args);
    }

    public static void info(String msg) {
        log(Level.INFO, msg);
    }

    public static void info(String msg, Object... args) {
        logFormatted(Level.INFO, msg, args);
    }

    public static void error(String msg) {
        log(Level.SEVERE, msg);
    }

    public static void error(String msg, Throwable throwable) {
        log(Level.SEVERE, msg, throwable);
    }

    /**
     * Adds the handler only if the logger doesn't already hold that exact instance; Handler does
     * not override equals, so the check compares identity.
     */
    private static void attachHandler(Logger logger, Handler handler) {
        Handler[] handlers = logger.getHandlers();
        boolean containing = false;
        for (Handler item : handlers) {
            if (item.equals(handler)) {
                containing = true;
                break;
            }
        }
        if (!containing) {
            logger.addHandler(handler);
        }
    }

    private static final class LogcatHandler extends Handler {
        private final static Map<Level, Integer> levelPriorities;

        static {
            levelPriorities = new HashMap<Level, Integer>(7);
            levelPriorities.put(Level.FINEST, Log.VERBOSE);
            levelPriorities.put(Level.FINER, Log.VERBOSE);
            levelPriorities.put(Level.FINE, Log.VERBOSE);
            levelPriorities.put(Level.CONFIG, Log.DEBUG);
            levelPriorities.put(Level.INFO, Log.INFO);
            levelPriorities.put(Level.WARNING, Log.WARN);
            levelPriorities.put(Level.SEVERE, Log.ERROR);
        }

        @Override
        public void publish(LogRecord record) {
            if (!this.isLoggable(record)) {
                return;
            }

            // Levels outside the map, such as ALL or a custom level, print as VERBOSE.
            int priority = levelPriorities.containsKey(record.getLevel())
                    ? levelPriorities.get(record.getLevel())
                    : Log.VERBOSE;

            // The record's message is already formatted by logFormatted; a stack trace, when there
            // is one, follows it after the newline.
            String msg = record.getMessage() + "\n";
            Throwable throwable = record.getThrown();
            if (throwable != null) {
                msg += Log.getStackTraceString(record.getThrown());
            }

            Log.println(priority, "ConsentModule", msg);
        }

        @Override
        public void flush() { /* ignored */ }

        @Override
        public void close() { /* ignored */ }
    }
}
