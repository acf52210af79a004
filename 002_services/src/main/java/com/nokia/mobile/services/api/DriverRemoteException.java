package com.nokia.mobile.services.api;

/**
 * This exception is thrown by driver when a remote side return negative acknowledge
 *
 */
public class DriverRemoteException extends DriverException {

    /**
     * Stays 0 unless the two-argument constructor is used, so 0 also means no code was given.
     */
    private int m_errorCode;

    public int getErrorCode(){
        return m_errorCode;
    }

    /**
     * Creates an instance with a general message.
     */
    public DriverRemoteException(){
        super();
    }

    /**
     * Creates an instance with a detailed message.
     *
     * @param aMessage the message.
     */
    public DriverRemoteException(String aMessage ){
        super(aMessage);
    }


    /**
     * Creates an instance with a detailed message.
     *
     * @param aMessage the message.
     * @param aErrorCode the errorCode.
     */
    public DriverRemoteException(String aMessage, int aErrorCode ){
        // The code goes into the message too, e.g. ("Rejected", 5) gives "Rejected,error
        // code='5'".
        super(aMessage + ",error code='" + aErrorCode + "'" );
        m_errorCode = aErrorCode;
    } // DriverRemoteException

} // DriverRemoteException
