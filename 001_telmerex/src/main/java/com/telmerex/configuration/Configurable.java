package com.telmerex.configuration;

/**
 * Implemented by classes that are set up from a {@link Configuration}.
 */
public interface Configurable
{
    /**
     * Configures this object.
     *
     * @param configuration the configuration to apply
     * @throws ConfigurationException if the configuration is invalid
     */
    void configure(Configuration configuration) throws ConfigurationException;
}
