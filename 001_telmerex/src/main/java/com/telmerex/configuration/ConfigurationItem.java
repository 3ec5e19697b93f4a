package com.telmerex.configuration;

/**
 * Absolute XPath expressions for the values read from the transport instructions and the
 * transport service configuration.
 */
public final class ConfigurationItem
{
    public static final String TRANSPORT_INSTRUCTIONS_ROLLBACK_ON_FAILURE = "/TransportInstructions/@RollbackOnFailure";

    public static final String TRANSPORT_INSTRUCTIONS_DESTINATIONS = "/TransportInstructions/Destinations/Destination";

    public static final String TRANSPORT_INSTRUCTIONS_TRANSACTION = "/TransportInstructions/Transaction";

    public static final String TRANSPORT_INSTRUCTIONS_TRANSACTION_ID = "/TransportInstructions/Transaction/@Id";

    public static final String TRANSPORT_INSTRUCTIONS_PACKAGE_LOCATION = "/TransportInstructions/PackageLocation";

    /** Maximum number of polls of a destination's state file. */
    public static final String TRANSPORT_MAX_POLLING_ATTEMPTS = "/TransportService/Polling/@MaxAttempts";

    /** Polling timeout, in minutes. */
    public static final String TRANSPORT_POLLING_TIMEOUT = "/TransportService/Polling/@Timeout";

    /** Interval between polls, in milliseconds. */
    public static final String TRANSPORT_POLLING_INTERVAL = "/TransportService/Polling/@Interval";

    /** Maximum number of send threads per destination; zero or less means unbounded. */
    public static final String TRANSPORT_MAX_SEND_THREADS = "/TransportService/Polling/@MaxSendThreads";

    private ConfigurationItem()
    {
    }
}
