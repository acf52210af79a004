package com.nokia.mobile.services.api;

/**
 * This exception is thrown by driver when address or message content are invalid.
 *
 */
public class DriverInvalidFormatException extends DriverException {

    /**
     * Creates an instance with a general message.
     */
    public DriverInvalidFormatException(){
        // Checked through DriverException; no cause can be attached to this exception.
        super();
    }

    /**
     * Creates an instance with a detailed message.
     *
     * @param aMessage the message.
     */
    public DriverInvalidFormatException(String aMessage){
        super(aMessage );
    }

} // DriverInvalidFormatException
