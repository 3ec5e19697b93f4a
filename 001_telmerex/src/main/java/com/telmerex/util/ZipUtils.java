package com.telmerex.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip archive helpers.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Zips the content of a folder, subfolders included, into {@code dstFolder/<srcFolder name>.zip}.
     * Entry names are relative to {@code srcFolder} and use '/'. An existing archive is replaced.
     *
     * @param srcFolder the folder whose content is archived
     * @param dstFolder the folder that receives the archive; created when missing
     * @return the archive file
     * @throws IOException when the source is not a folder or writing fails
     */
    public static File createArchive(File srcFolder, File dstFolder) throws IOException {
        if (!srcFolder.isDirectory()) {
            throw new FileNotFoundException("Not a folder: " + srcFolder);
        }
        Files.createDirectories(dstFolder.toPath());
        File archive = new File(dstFolder, srcFolder.getName() + ".zip");
        boolean done = false;
        try (OutputStream out = new FileOutputStream(archive);
             ZipOutputStream zip = new ZipOutputStream(out)) {
            addFolder(zip, srcFolder, "", archive.getCanonicalFile());
            done = true;
        } finally {
            if (!done) {
                Files.deleteIfExists(archive.toPath());
            }
        }
        return archive;
    }

    private static void addFolder(ZipOutputStream zip, File folder, String prefix, File archive) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            throw new IOException("Unable to list folder " + folder);
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                zip.putNextEntry(new ZipEntry(name + "/"));
                zip.closeEntry();
                addFolder(zip, child, name + "/", archive);
            } else if (!child.getCanonicalFile().equals(archive)) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(child.lastModified());
                zip.putNextEntry(entry);
                Files.copy(child.toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
