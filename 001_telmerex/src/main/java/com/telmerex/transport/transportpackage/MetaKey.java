package com.telmerex.transport.transportpackage;

/**
 * Base of the keys that index the entries of a {@link MetaDataFile}.
 */
public abstract class MetaKey {
}
