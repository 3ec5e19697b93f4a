package com.telmerex.util;

import java.io.File;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;

/**
 * The work folder of the transport service, read from the {@code <WorkFolder>} element:
 * {@code Location} is the folder path (default {@code work}, relative to the working
 * directory) and {@code Cleanup} (default true) tells whether processed packages and completed
 * state files are deleted (true) or kept as {@code .bak} copies (false).
 */
public class WorkFolder {

    private static final String LOCATION_ATTRIBUTE = "Location";
    private static final String CLEANUP_ATTRIBUTE = "Cleanup";
    private static final String DEFAULT_LOCATION = "work";

    private final File folder;
    private final boolean cleanup;

    /**
     * @param configuration the {@code <WorkFolder>} element, or null to use the defaults
     * @throws ConfigurationException when the location is empty or names an existing file
     */
    public WorkFolder(Configuration configuration) throws ConfigurationException {
        String location = DEFAULT_LOCATION;
        boolean clean = true;
        if (configuration != null) {
            location = configuration.getAttribute(LOCATION_ATTRIBUTE, DEFAULT_LOCATION);
            clean = configuration.getBooleanValue(CLEANUP_ATTRIBUTE, true);
        }
        if (location == null || location.trim().isEmpty()) {
            throw new ConfigurationException("WorkFolder attribute " + LOCATION_ATTRIBUTE + " must not be empty");
        }
        this.folder = new File(location.trim());
        if (folder.isFile()) {
            throw new ConfigurationException("WorkFolder location " + folder.getAbsolutePath() + " is a file, not a folder");
        }
        this.cleanup = clean;
    }

    public File getFolder() {
        return folder;
    }

    public boolean isCleanup() {
        return cleanup;
    }
}
