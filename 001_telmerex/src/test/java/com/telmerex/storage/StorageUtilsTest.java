package com.telmerex.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmerex.storage.hibernatetype.NotLoggablePrimitiveByteArrayBlobType;

import org.junit.jupiter.api.Test;

/**
 * Storing long custom meta values as LOBs, and keeping blob content out of logs.
 */
class StorageUtilsTest {

    @Test
    void storesValuesOverThreeThousandBytesAsLob() {
        assertFalse(StorageUtils.shouldStoreCustomMetaValueAsLob("a".repeat(3000)));
        // 1501 two-byte characters are 3002 bytes.
        assertTrue(StorageUtils.shouldStoreCustomMetaValueAsLob("é".repeat(1501)));
        assertFalse(StorageUtils.shouldStoreCustomMetaValueAsLob(null));
    }

    @Test
    void blobContentIsNotLogged() {
        assertEquals("(not printed)", new NotLoggablePrimitiveByteArrayBlobType().toLoggableString(new byte[] {72, 105}, null));
    }
}
