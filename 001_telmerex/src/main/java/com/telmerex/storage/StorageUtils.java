package com.telmerex.storage;

import java.nio.charset.StandardCharsets;

/**
 * Utility (helper) methods for storage.
 *
 */
public class StorageUtils
{
    /**
     * Limit in bytes, not characters.
     */
    private static final int SUPPORTED_CUSTOM_STRING_VALUE = 3000;

    /**
     * Custom string meta value will be stored in separate table as BLOB.<br/>
     * It will happen in case size of string is bigger than 3000 bytes.
     *
     * @param stringValue value to check
     * @return <code>true</code> if string should be save as BLOB
     */
    public static boolean shouldStoreCustomMetaValueAsLob(final String stringValue)
    {
        // Measured in UTF-8 bytes, so multi-byte text reaches the limit with fewer characters;
        // null is never stored as a LOB and exactly 3000 bytes stays inline.
        return stringValue != null &&
               stringValue.getBytes(StandardCharsets.UTF_8).length > SUPPORTED_CUSTOM_STRING_VALUE;
    }
}
