/*
 * Wraps one named java.util.logging Logger whose records reach logcat through a handler that maps
 * levels to Android priorities. The logger passes every level, so the handler's level is the only
 * filter. That level starts at OFF, setLevel moves it, and isLoggable reads it.
 */
package com.lorrafen.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * One module's java.util.logging logger routed to logcat under the module's tag, off until
 * setLevel is called (as consent's ConsentLog does). The modules' static loggers delegate here.
 */
public final class ModuleLogger {

    /**
     * Levels missing from this map, such as Level.ALL or custom levels, are printed as VERBOSE by
     * publish.
     */
    private static final Map<Level, Integer> levelPriorities = new HashMap<>(7);

    static {
        levelPriorities.put(Level.FINEST, Log.VERBOSE);
        levelPriorities.put(Level.FINER, Log.VERBOSE);
        levelPriorities.put(Level.FINE, Log.VERBOSE);
        levelPriorities.put(Level.CONFIG, Log.DEBUG);
        levelPriorities.put(Level.INFO, Log.INFO);
        levelPriorities.put(Level.WARNING, Log.WARN);
        levelPriorities.put(Level.SEVERE, Log.ERROR);
    }

    private final Logger logger;
    private final Handler handler;

    public ModuleLogger(String name, final String tag) {
        logger = Logger.getLogger(name);
        handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) {
                    return;
                }
                Integer priority = levelPriorities.get(record.getLevel());
                // getMessage is the raw message, not formatted with record parameters, so log
                // formats before this point. A thrown exception's stack trace follows the newline.
                String msg = record.getMessage() + "\n";
                if (record.getThrown() != null) {
                    msg += Log.getStackTraceString(record.getThrown());
                }
                Log.println(priority == null ? Log.VERBOSE : priority, tag, msg);
            }

            @Override
            public void flush() { /* ignored */ }

            @Override
            public void close() { /* ignored */ }
        };
        // Without this, records would also reach the root logger's handlers.
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        handler.setLevel(Level.OFF);
        LogManager.getLogManager().addLogger(logger);
        logger.addHandler(handler);
    }

    public void setLevel(Level level) {
        handler.setLevel(level);
    }

    public boolean isLoggable(Level level) {
        int threshold = handler.getLevel().intValue();
        // OFF is ruled out explicitly. After setLevel(WARNING) the threshold is 900, so INFO (800)
        // gives false and SEVERE (1000) gives true.
        return threshold != Level.OFF.intValue() && level.intValue() >= threshold;
    }

    /**
     * A single Throwable argument is logged as the record's throwable; other arguments format msg.
     */
    public void log(Level level, String msg, Object... args) {
        // A message with a single Throwable argument is never formatted, so a %s in it stays as
        // written.
        if (args.length == 1 && args[0] instanceof Throwable) {
            logger.log(level, msg, (Throwable) args[0]);
        } else if (args.length > 0) {
            logger.log(level, String.format(Locale.ENGLISH, msg, args));
        } else {
            logger.log(level, msg);
        }
    }
}
