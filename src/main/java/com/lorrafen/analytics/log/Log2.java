/*
 * Routes this module's log messages through a java.util.logging Logger to Android logcat under the
 * tag "AnalyticsModule". The logger accepts every level and keeps records from parent handlers, so
 * the single logcat handler does all filtering. That handler starts at OFF, so nothing prints
 * until setLevel lowers it. debug and error format with Locale.ENGLISH before logging at FINE and
 * SEVERE.
 */
package com.lorrafen.analytics.log;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Log2 {

    private static final Logger LOGGER = Logger.getLogger("com.lorrafen.analytics");
    private static final LogcatHandler handler = new LogcatHandler();

    static {
        // Without this, records would also go to the root logger's handlers.
        LOGGER.setUseParentHandlers(false);
        LOGGER.setLevel(Level.ALL);
        // OFF is the highest level, so isLoggable in publish rejects every record until setLevel
        // is called.
        handler.setLevel(Level.OFF);

        LogManager.getLogManager().addLogger(LOGGER);
        attachHandler(LOGGER, handler);
    }

    public static void setLevel(Level level) {
        handler.setLevel(level);
    }

    private static void log(Level level, String msg) {
        LOGGER.log(level, msg);
    }

    private static void log(Level level, String msg, Throwable thrown) {
        LOGGER.log(level, msg, thrown);
    }

    private static void logFormatted(Level level, String message, Object... args) {
        // A message whose format specifiers don't match args throws an IllegalFormatException
        // here.
        log(level, String.format(Locale.ENGLISH, message, args));
    }

    public static void debug(String message, Object... args) {
        logFormatted(Level.FINE, message, args);
    }

    public static void error(String message, Object... args) {
        logFormatted(Level.SEVERE, message, args);
    }

    public static void logError(String message, Throwable e) {
        log(Level.SEVERE, message, e);
    }

    private static void attachHandler(Logger logger, Handler handler) {
        Handler[] handlers = logger.getHandlers();
        // Neither Handler nor LogcatHandler overrides equals, so this is an identity check that
        // keeps one handler from being added twice.
        for (Handler h : handlers) if (h.equals(handler)) return;
        logger.addHandler(handler);
    }

    private static final class LogcatHandler extends Handler {
        private static final Map<Level, Integer> levelPriority = new HashMap<>(7);

        static {
            levelPriority.put(Level.FINEST, Log.VERBOSE);
            levelPriority.put(Level.FINER, Log.VERBOSE);
            levelPriority.put(Level.FINE, Log.VERBOSE);
            levelPriority.put(Level.CONFIG, Log.DEBUG);
            levelPriority.put(Level.INFO, Log.INFO);
            levelPriority.put(Level.WARNING, Log.WARN);
            levelPriority.put(Level.SEVERE, Log.ERROR);
        }

        @Override
        public void publish(LogRecord record) {
            if (!isLoggable(record)) {
                return;
            }
            // FINE, FINER and FINEST map to VERBOSE, so debug output shows as verbose; levels
            // missing from the table, such as ALL, also fall back to VERBOSE.
            int priority = levelPriority.containsKey(record.getLevel()) ? levelPriority.get(record.getLevel()) : Log.VERBOSE;
            // A null message becomes "null\n"; any stack trace follows after that newline.
            String text = String.valueOf(record.getMessage() + '\n');
            Throwable throwable = record.getThrown();
            if (throwable != null) {
                text += Log.getStackTraceString(throwable);
            }
            Log.println(priority, "AnalyticsModule", text);
        }

        @Override
        public void flush() {
            //do nothing
        }

        @Override
        public void close() {
            //do nothing
        }
    }
}
