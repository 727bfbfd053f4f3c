/*
 * Null-tolerant emptiness checks: null and "" both count as empty.
 */
package com.lorrafen.util;

public final class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
