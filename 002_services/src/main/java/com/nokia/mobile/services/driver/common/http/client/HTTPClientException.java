/*
 * Wraps an optional nested exception inside a DriverException. When a nested exception is present,
 * getMessage and toString add its detail in a "[nested: [...]]" suffix. Each printStackTrace
 * variant prints this exception's trace first, then a "Nested exception:" label and the nested
 * trace to the same destination.
 */
package com.nokia.mobile.services.driver.common.http.client;

import com.nokia.mobile.services.api.DriverException;

import java.io.PrintStream;
import java.io.PrintWriter;

/** The class represent HTTP client exception */
public class HTTPClientException extends DriverException
{
    /**
     * Set only by the two-argument constructor, so it stays null otherwise and every override
     * below falls back to plain superclass behaviour.
     */
    private Exception m_NestedException = null;

    public HTTPClientException()
    {
        super();
    }
    
    public HTTPClientException(String msg)
    {
        super(msg);
    }

    public HTTPClientException(String msg,Exception nestedException)
    {
        super(msg);
        m_NestedException = nestedException;
    }

    /*(non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    public String getMessage()
    {
        if (m_NestedException == null)
            return super.getMessage();
        
    	// Example: the message "configuration error" with a nested exception whose message is "bad
    	// port" yields "configuration error[nested: [bad port]]".
    	return super.getMessage() + "[nested: [" + m_NestedException.getMessage() + "]]";
    }
    
    public Exception getNestedException()
    {
        return m_NestedException;
    }
    
    /*(non-Javadoc)
     * @see java.lang.Throwable#printStackTrace()
     */
    public void printStackTrace()
    {
        super.printStackTrace();
        if (m_NestedException != null)
        {
            // The label and the nested trace go to System.err, the same stream the superclass
            // no-argument printStackTrace writes to, so the two traces appear together.
            System.err.println("Nested exception:");
            m_NestedException.printStackTrace();
        }
    }

    /*(non-Javadoc)
     * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
     */
    public void printStackTrace(PrintStream ps)
    {
        super.printStackTrace(ps);
        if (m_NestedException != null)
        {
            ps.println("Nested exception:");
            m_NestedException.printStackTrace(ps);
        }
    }

    /*(non-Javadoc)
     * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
     */
    public void printStackTrace(PrintWriter pw)
    {
        super.printStackTrace(pw);
        if (m_NestedException != null)
        {
            pw.println("Nested exception:");
            m_NestedException.printStackTrace(pw);
        }
    }
 
    /*(non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        if (m_NestedException == null)
            return super.toString();
        
    	return super.toString() + "[nested: [" + m_NestedException.toString() + "]]";
    }
}
