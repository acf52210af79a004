package com.nokia.mobile.services.driver.sms.common;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;

/**
 * DriverEventHandler interface manages driver listeners
 *
 */
public interface DriverEventHandler {
    /**
     * Adds event listener
     *
     * @param aListener
     *            event listener
     * @param aFilter
     *            event filter to select events
     */
    void addEventListener(DriverEventListener aListener, String aFilter);

    /**
     * Removes event listener
     *
     * @param aListener
     *            event listener
     */
    void removeEventListener(DriverEventListener aListener);

    /**
     * Removes all event listeners
     *
     */
    void removeAllEventListeners();

    /**
     * Notifies listeners of the driver about the driver event.
     *
     * @param aDriverEvent
     *            driver event
     */
    void notifyListeners(DriverEvent aDriverEvent);
}
