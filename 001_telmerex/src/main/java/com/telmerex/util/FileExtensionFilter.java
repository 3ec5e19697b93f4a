package com.telmerex.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files whose name ends with the given suffix, e.g. ".Content.zip" or ".progress".
 * Only {@link FileFilter} is implemented, so {@code File.listFiles(filter)} stays unambiguous.
 */
public class FileExtensionFilter implements FileFilter {

    private final String suffix;

    /**
     * @param suffix the required end of the file name (case sensitive)
     */
    public FileExtensionFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File file) {
        return suffix != null && file.getName().endsWith(suffix);
    }
}
