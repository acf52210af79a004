package com.nokia.mobile.services.api.sms;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.Engine;

/**
 * The interface to be implemented by all SMS drivers
 *
 */
public interface SMSEngine extends Engine {

    /**
     * Sends a message.
     *
     * @param aMessage the message to send.
     * @return the message sent ID
     */
    String send(SMSMessage aMessage) throws DriverException;

    /**
     * Gets a message from the received queue.
     *
     * @return the message received.
     */
    SMSMessage receive() throws DriverException;

    /**
     * Checks if a message is available in the receive queue.
     *
     * @return true if a message is available, false otherwise.
     */
    boolean isMsgAvailable();

} // SMSEngine
