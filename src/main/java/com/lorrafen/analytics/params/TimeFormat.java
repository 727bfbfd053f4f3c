/*
 * Converts millisecond values to strings at a chosen TimeStep. Decimal steps (tenth and half
 * second) go through scaleDecimal and print one decimal place with Locale.US. All other steps go
 * through truncate and print a whole number in the step's unit. formatDuration first reduces two
 * timestamps to a non-negative difference.
 */
package com.lorrafen.analytics.params;

import java.util.Locale;

/**
 * Helper class for time related values (formatting, rounding etc.).
 * Time is measured in milliseconds.
 */
public final class TimeFormat {
    /**
     * Integer division drops the remainder, so 12,999 ms gives 12 at STEP_1S and 0 at STEP_1M;
     * STEP_1MS returns millis unchanged.
     */
    private static long truncate(final long rawMillis, final TimeStep timeStep) {
        long normalizedTime = rawMillis;

        switch (timeStep) {
            /* do nothing here */
            case STEP_1MS:
                break;
            // Decimal steps pass through unchanged, but the public methods never send them here.
            case STEP_01S:
            case STEP_05S:
                break;
            case STEP_1S:
                normalizedTime = (normalizedTime / 1000);
                break;
            case STEP_5S:
                // 12,999 ms: 12999 / 5000 = 2, times 5 gives 10 seconds.
                normalizedTime = (normalizedTime / (5 * 1000)) * 5;
                break;
            case STEP_30S:
                // 95,000 ms: 95000 / 30000 = 3, times 30 gives 90 seconds.
                normalizedTime = (normalizedTime / (30 * 1000)) * 30;
                break;
            case STEP_1M:
                normalizedTime = (normalizedTime / (60 * 1000));
                break;
            case STEP_1H:
                normalizedTime = (normalizedTime / (60 * 60 * 1000));
                break;
        }

        return normalizedTime;
    }

    private static float scaleDecimal(final long rawMillis, final TimeStep timeStep) {
        float normalizedTime = rawMillis;

        switch (timeStep) {
            case STEP_1MS:
            case STEP_1S:
            case STEP_5S:
            case STEP_30S:
            case STEP_1M:
            case STEP_1H:
                break;
            case STEP_01S:
                // 1,234 ms: 1234 / 100 = 12, times 0.1 gives about 1.2, printed "1.2".
                normalizedTime = (rawMillis / 100) * .1f;
                break;
            case STEP_05S:
                // 1,234 ms: 1234 / 500 = 2, times 0.5 gives 1.0, printed "1.0".
                normalizedTime = (rawMillis / 500) * .5f;
                break;
        }

        return normalizedTime;
    }

    public static String formatDuration(final long firstTimeMillis, final long secondTimeMillis, final TimeStep timeStep) {
        // The difference is 0 when the first time is not positive or the second is not after it;
        // first 1,000 and second 4,500 give 3,500, which is "3" at STEP_1S.
        long difference = (firstTimeMillis <= 0 || secondTimeMillis <= firstTimeMillis) ? 0 : (secondTimeMillis - firstTimeMillis);

        if (timeStep.isDecimal()) {
            return String.format(Locale.US, "%.1f", scaleDecimal(difference, timeStep));
        }
        return String.valueOf(truncate(difference, timeStep));
    }

    /**
     * Negative input is not clamped; -1,500 ms at STEP_1S truncates toward zero to "-1".
     */
    public static String format(final long millis, final TimeStep timeStep) {

        if (timeStep.isDecimal()) {
            return String.format(Locale.US, "%.1f", scaleDecimal(millis, timeStep));
        }

        return String.valueOf(truncate(millis, timeStep));
    }
}
