package com.nokia.mobile.services.driver.common.httpsrv;

import com.nokia.mobile.services.api.DriverException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A generic exception thrown from the HTTPServerEngine, HTTPService, and all
 * relevant classes.
 *
 */
public class HTTPServerException extends DriverException {

    /**
     * Nested exception. Can be null.
     */
    private Exception m_NestedException = null;

    /**
     * The default, empty constructor.
     */
    public HTTPServerException() {

        super();

    }

    /**
     * Constructor accepting the exception message.
     *
     * @param msg exception message.
     */
    public HTTPServerException(String msg) {

        super(msg);

    }

    /**
     * Constructor with the message and the nested exception.
     *
     * @param msg the exception message.
     * @param nestedException the nested exception.
     */
    public HTTPServerException(String msg, Exception nestedException) {

        // The nested exception is kept in its own field rather than passed to super, so it is
        // reported by the overrides below.
        super(msg);
        m_NestedException = nestedException;

    }

    /**
     * Returns the String representation of the exception message, including 
     * the information of the nested exception.
     *
     * @return String representation of the exception message.
     */
    public String getMessage() {

        if (m_NestedException == null) {

            return super.getMessage();

        } else {

            // For example, "Cannot create server socket" with a nested message "Address already in
            // use" gives "Cannot create server socket[nested: [Address already in use]]". A nested
            // exception with a null message adds "null".
            String s = super.getMessage() + "[nested: [" + 
                m_NestedException.getMessage() + "]]";

            return s;

        }


    }

    /**
     * Returns the nested exception, if exists. Returns <code>null</code> if
     * the nested exception information is missing.
     *
     * @return Nested exception.
     */
    public Exception getNestedException() {

        return m_NestedException;

    }

    /**
     * Prints the stack trace for this and nested exception.
     */
    public void printStackTrace() {

        // The trace for this exception prints first, and the nested trace follows under a "Nested
        // exception:" line.
        super.printStackTrace();

        if (m_NestedException != null) {
            System.err.println("Nested exception:");
            m_NestedException.printStackTrace();
        }

    }

    /**
     * Prints the stack trace for this and nested exception.
     *
     * @param ps the PrintStream to be used.
     */
    public void printStackTrace(PrintStream ps) {

        super.printStackTrace(ps);

        if (m_NestedException != null) {
            ps.println("Nested exception:");
            m_NestedException.printStackTrace(ps);
        }

    }

    /**
     * Prints the stack trace for this and nested exception.
     *
     * @param pw the PrintWriter to be used.
     */
    public void printStackTrace(PrintWriter pw) {

        super.printStackTrace(pw);

        if (m_NestedException != null) {
            pw.println("Nested exception:");
            m_NestedException.printStackTrace(pw);
        }

    }

    /**
     * Returns the String representation of the exception, including the 
     * information of the nested exception.
     *
     * @return String representation of the exception.
     */
    public String toString() {

        if (m_NestedException == null) {
            return super.toString();
        } else {
            // The output uses the same bracket format as getMessage(), but with the nested
            // exception's toString().
            String s = super.toString() + "[nested: [" + 
                m_NestedException.toString() + "]]";
            return s;
        }

    }

}
