package com.telmerex.util;

/**
 * Implemented by objects that can estimate their own memory size, e.g. for caching.
 */
public interface ObjectSizeProvider {

    /**
     * @return the name of the entity this object represents
     */
    String getEntityName();

    /**
     * @return the estimated size of this object in bytes
     */
    int getObjectSize();
}
