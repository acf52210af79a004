package com.nokia.mobile.services.api;

/**
 * This exception is thrown by driver to report connection failure.
 *
 */
public class DriverConnectionException extends DriverException {

    /**
     * Creates an instance with detail message.
     *
     * @param message the detail message.
     */
    public DriverConnectionException(String message) {
        // A DriverException, and so a checked RemoteException, which lets remote engine methods
        // declare it.
        super(message);
    }

    /**
     * Creates an instance with detail message and chained exception.
     *
     * @param message description of the connection failure.
     * @param cause exception which caused the connection failure.
     */
    public DriverConnectionException(String message, Exception cause) {
        // The cause is kept by DriverException and printed after this exception's own stack trace.
        super(message, cause);
    }

} // DriverConnectionException
