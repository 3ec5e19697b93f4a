/*
 * Stand-in for the content store's factory, which belongs to the deployer and is not part of
 * this project. getConfiguration only marks storage initialised. See the project README,
 * "Stand-ins".
 */
package com.telmerex.storage;

import com.telmerex.configuration.ConfigurationException;

/**
 * Initialises and closes the (absent) content store.
 */
public final class StorageManagerFactory {

    private static volatile boolean initialised;

    private StorageManagerFactory() {
    }

    public static Object getConfiguration() throws ConfigurationException {
        initialised = true;
        return Boolean.TRUE;
    }

    public static void closeStorageManagerFactory() {
        initialised = false;
    }

    public static boolean isInitialised() {
        return initialised;
    }
}
