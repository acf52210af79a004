package com.nokia.mobile.services.api;

/**
 * This exception is thrown by driver when request to a non implemented feature
 * is performed.
 *
 */
public class DriverNotSupportedException extends DriverException {

    /**
     * Creates an instance with a general message.
     */
    public DriverNotSupportedException(){
        // Checked through DriverException; carries at most a message, never a cause.
        super();
    }

    /**
     * Creates an instance with a detailed message.
     *
     * @param aMessage the message.
     */
    public DriverNotSupportedException(String aMessage){
        super(aMessage );
    }

} // DriverNotSupportedException
