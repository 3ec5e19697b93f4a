package com.telmerex.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Character data from a file and from a string, as string and as stream, in the charset given.
 */
class CharacterDataTest {

    @Test
    void readsStringAndStreamInGivenCharset(@TempDir Path dir) throws Exception {
        byte[] latin1 = "café".getBytes("ISO-8859-1");
        File file = Files.write(dir.resolve("field.txt"), latin1).toFile();
        CharacterData fromFile = new CharacterDataFile(1, 2, 3, file, "ISO-8859-1");
        CharacterData fromString = new CharacterDataString(1, 2, 3, "café", "ISO-8859-1");

        for (CharacterData data : new CharacterData[] {fromFile, fromString}) {
            assertEquals("café", data.getString());
            assertArrayEquals(latin1, data.getInputStream().readAllBytes());
        }
        assertArrayEquals("café".getBytes("UTF-8"), fromString.getInputStream("UTF-8").readAllBytes());
        // A null encoding falls back to the charset given at construction.
        assertArrayEquals(latin1, fromString.getInputStream(null).readAllBytes());
    }
}
