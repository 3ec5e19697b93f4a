package com.telmerex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;

/**
 * File and folder helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Removes a folder with everything below it.
     *
     * @param folder the folder to remove; nothing happens when it does not exist
     * @throws IOException when something could not be deleted
     */
    public static void removeFolder(File folder) throws IOException {
        removeFolder(folder, false);
    }

    /**
     * Removes the content of a folder and, unless {@code contentsOnly} is set, the folder itself.
     * Symbolic links are deleted, not followed.
     *
     * @param folder the folder to clear; nothing happens when it does not exist
     * @param contentsOnly true to keep the (then empty) folder
     * @throws IOException when something could not be deleted
     */
    public static void removeFolder(File folder, boolean contentsOnly) throws IOException {
        if (!Files.exists(folder.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        if (Files.isDirectory(folder.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            File[] children = folder.listFiles();
            if (children == null) {
                throw new IOException("Unable to list folder " + folder);
            }
            for (File child : children) {
                removeFolder(child, false);
            }
        }
        if (!contentsOnly) {
            Files.delete(folder.toPath());
        }
    }

    /**
     * Renames (moves) a file, replacing an existing target.
     *
     * @param source the file to rename
     * @param target the new name
     * @return true when the rename succeeded
     */
    public static boolean rename(File source, File target) {
        try {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies a file.
     *
     * @param source the file to copy
     * @param target the file to create
     * @param overwrite true to replace an existing target; otherwise an existing target is an error
     * @throws IOException when the copy fails or the target exists and overwrite is false
     */
    public static void copy(File source, File target, boolean overwrite) throws IOException {
        if (overwrite) {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.copy(source.toPath(), target.toPath());
        }
    }

    /**
     * Reads a whole file as UTF-8 text.
     *
     * @param file the file to read
     * @return the file content
     * @throws java.io.FileNotFoundException when the file does not exist or is not a regular file
     * @throws IOException when reading fails
     */
    public static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
