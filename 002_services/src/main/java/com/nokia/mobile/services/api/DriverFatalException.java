package com.nokia.mobile.services.api;

import java.io.Serializable;

/**
 * This unchecked exception is used during fatal exception conditions.
 *
 */
public class DriverFatalException extends RuntimeException implements Serializable {

    /**
     * Constructs a <code>DriverFatalException</code> without a detail message.
     */
    public DriverFatalException() {
        // Unchecked and not a RemoteException, so it need not be declared on the remote
        // interfaces.
        super();
    }

    /**
     * Constructs a <code>DriverFatalException</code> with a detail message.
     *
     * @param message String    A description of the exception.
     */
    public DriverFatalException(String message) {
        super(message);
    }

} // DriverFatalException
