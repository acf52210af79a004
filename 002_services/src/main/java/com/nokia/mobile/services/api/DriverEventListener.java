package com.nokia.mobile.services.api;

import java.rmi.Remote;

/**
 * The interface to be implemented by all callback objects that need
 * to be called when an event takes place inside the Driver.
 *
 */
public interface DriverEventListener extends Remote {

    /**
     * Method called on an driver event notification.
     *
     * @param aEvent the event to process.
     * @return the response to the event.
     */
    DriverEvent onDriverEvent(DriverEvent aEvent) throws DriverException;

} // DriverEventListener
