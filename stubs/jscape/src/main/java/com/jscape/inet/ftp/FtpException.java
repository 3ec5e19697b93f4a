/*
 * Stand-in for the commercial jscape FtpException (not served by any registry): the checked
 * failure of every SFtp operation. See stubs/README in the project README.
 */
package com.jscape.inet.ftp;

/**
 * Thrown when an FTP operation through the SSH tunnel fails.
 */
public class FtpException extends Exception {

    private static final long serialVersionUID = 1L;

    public FtpException(String message) {
        super(message);
    }

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
