package com.telmerex.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bytes, stream and size of binary data held in a buffer and in a file.
 */
class BinaryDataTest {

    @Test
    void givesBytesStreamAndSize(@TempDir Path dir) throws Exception {
        byte[] content = {1, 2, 3, 4, 5};
        File file = Files.write(dir.resolve("image.bin"), content).toFile();

        for (BinaryData data : new BinaryData[] {new BinaryDataBuffer(2, 3, content), new BinaryDataFile(2, 3, file)}) {
            assertArrayEquals(content, data.getBytes());
            assertArrayEquals(content, data.getInputStream().readAllBytes());
            assertEquals(5, data.getDataSize());
        }
        // A file that is not there reports size 0 instead of failing.
        assertEquals(0, new BinaryDataFile(2, 3, new File(dir.toFile(), "missing.bin")).getDataSize());
    }
}
