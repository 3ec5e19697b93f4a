package com.telmerex.transport;

/**
 * Thrown when a transport to a destination cannot be established or completed.
 */
public class TransportException extends Exception {

    private static final long serialVersionUID = 1L;

    public TransportException(final String message) {
        super(message);
    }

    public TransportException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
