package com.telmerex.deployer;

/**
 * Thrown when a deployment transaction cannot be processed, persisted or read.
 */
public class ProcessingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
