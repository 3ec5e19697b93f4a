package com.telmerex.transport;

import java.io.File;

/**
 * The definition of the transport package.
 */
public interface ProcessingPackage {

    /**
     * Return the location of the package in the file system. All files of the package are normally stored
     * at this location;
     *
     * @return The file object
     */
    File getLocation();

    /**
     * Returns the location as a string.
     *
     * @return The absolute path
     */
    default String getLocationPath() {
        // The trailing separator lets callers append a file name directly. For example, a location
        // of /tmp/pkg yields "/tmp/pkg/".
        return getLocation().getAbsolutePath() + File.separatorChar;
    }

}
