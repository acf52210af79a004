package com.nokia.mobile.services.api;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;

/**
 * This class is used during exception conditions. It can carry a chained cause
 * which is printed along with its own stack trace.
 *
 */
public class DriverException extends RemoteException {
	/**
	 * Transient, so the cause is not serialized; after crossing RMI, getCause returns null on the
	 * receiving side.
	 */
	private transient Throwable m_cause = null;

	/**
	 * A RemoteException, so Engine and listener methods can declare it over RMI.
	 */
	public DriverException(){
        super();
    }

    public DriverException(String message){
    	super(message );
    }

	public DriverException(String message, Throwable cause){
		super(message );
		m_cause = cause;
	} // DriverException

    /**
     * Returns the exception that was the cause of this exception.
     *
     * @return Returns the exception that was the cause of this exception.
     */
    public Throwable getCause() {
        // Returns only the cause given to the constructor, otherwise null.
        return m_cause;
    }

    /**
     * Overloading of Throwable.printStackTrace()
     */
    public void printStackTrace(){
        super.printStackTrace();
        if (m_cause != null ){
        	System.out.println( "caused by:" );
        	m_cause.printStackTrace();
        }
    }

    /**
     * Overloading of Throwable.printStackTrace()
     * @param ps  the printstream to use
     */
    public void printStackTrace( PrintStream ps ){
        // The cause's trace follows this one on the same stream, after a "caused by:" line.
        super.printStackTrace( ps );
        if ( m_cause != null ){
        	ps.println( "caused by:" );
        	m_cause.printStackTrace( ps );
        }
    }

    /**
     * Overloading of Throwable.printStackTrace()
     *
     * @param pw   the printwriter to use
     */
    public void printStackTrace( PrintWriter pw ){
        super.printStackTrace( pw );
        if ( m_cause != null ){
        	pw.println( "caused by:" );
        	m_cause.printStackTrace( pw );
        }
    }

} // DriverException
