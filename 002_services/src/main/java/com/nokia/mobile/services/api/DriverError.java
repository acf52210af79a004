package com.nokia.mobile.services.api;

/**
* A notification object indicating that an error has occurred.
*
*/
public class DriverError extends DriverEvent {
    /**
     * Stays null when the caller passes no exception. Unlike other events, type and description
     * come from the caller.
     */
    private Exception m_Exception = null;

    /**
     * Constructor with a specific event type, event description,
     * and a specific exception that caused it.
     *
     * @param eventType the event identification string.
     * @param eventDescription the textual description.
     * @param exception the exception that caused it.
     */
    public DriverError(String eventType, String eventDescription, Exception exception) {
        super(eventType, eventDescription);
        m_Exception = exception;
    }

    /**
     * Gets the exception that was the cause of the error.
     *
     * @return the exception that was the cause of the error.
     */
    public Exception getException() {
        // May be null.
        return m_Exception;
    }


} // DriverError
