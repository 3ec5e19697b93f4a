package com.telmerex.util;

/**
 * Helpers to estimate the memory size of object fields.
 */
public final class ObjectSize {

    private ObjectSize() {
    }

    /**
     * @param value the string to measure, may be null
     * @return the estimated size of the characters in bytes (two per char), 0 for null
     */
    public static int sizeofString(String value) {
        return value == null ? 0 : value.length() * 2;
    }
}
