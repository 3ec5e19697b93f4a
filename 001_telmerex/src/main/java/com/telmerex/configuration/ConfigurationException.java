package com.telmerex.configuration;

/**
 * Thrown when a configuration cannot be read or holds a missing or invalid value.
 */
public class ConfigurationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message)
    {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
