package com.nokia.mobile.services.api;

/**
 * This exception is thrown to report a validation failure.
 *
 */
public class DriverValidationException extends DriverException {

    /**
     * Creates an instance with detail message.
     *
     * @param msg the detail message.
     */
    public DriverValidationException(String msg) {
       // Carries only a message; no cause is kept.
       super(msg);
    }

} // DriverValidationException
