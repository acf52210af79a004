package com.nokia.mobile.services.api;

import java.rmi.Remote;

/**
 * The interface to be implemented by all driver engines.
 *
 */
public interface Engine extends Remote {

    /**
     * Accesses to the engine status.
     *
     * @return the status.
     */
    int getStatus() throws DriverException;

    /**
     * Establishes connection with external service or protocol session.
     */
    void connect() throws DriverException;

    /**
     * Ends connection with external service or protocol session.
     */
    void disconnect() throws DriverException;

    /**
     * Adds a listener to receive Driver events.
     *
     * @param aListener the listener
     * @param aFilter the event filter
     */
    void addEventListener(DriverEventListener aListener, String aFilter) throws DriverException;

    /**
     * Removes a listener.
     *
     * @param aListener the connection event listener to remove
     */
    void removeEventListener(DriverEventListener aListener) throws DriverException;

    /**
     * Removes all listener.
     */
    void removeAllEventListeners() throws DriverException;

} // Engine
