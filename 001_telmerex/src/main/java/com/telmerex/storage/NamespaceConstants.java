/*
 * Holds the fixed prefix and id of the built-in namespace, and the first value that the namespace
 * id sequence hands out.
 */
package com.telmerex.storage;

/**
 * Constants for namespaces
 */
public final class NamespaceConstants
{

    public static final String TELMEREX_PREFIX = "tcm";
    public static final int TELMEREX_NS = 1;
    public static final int INITIAL_NS = 2;

    private NamespaceConstants()
    {
        // Utility class
    }

}
