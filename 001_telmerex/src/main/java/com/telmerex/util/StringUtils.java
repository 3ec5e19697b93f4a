package com.telmerex.util;

/**
 * Small null-safe string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @param value the string to test
     * @return true when the value is null or has length 0; whitespace is not trimmed
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * @param value the string to test
     * @return true when the value is not null and has at least one character
     */
    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * @param value the string to normalize
     * @return an empty string for null, otherwise the value unchanged
     */
    public static String normalizeString(String value) {
        return value == null ? "" : value;
    }
}
