package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.api.DriverException;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL configuration that uses the platform default socket factories.
 */
public class DefaultSSLConfiguration
    implements SSLConfiguration
{
    /**
     * Does nothing; the default configuration needs no settings.
     */
    public void init(Configuration configs)
        throws DriverException
    {
    }

    /**
     * Returns the default server socket factory.
     *
     * @return the default SSLServerSocketFactory
     */
    public SSLServerSocketFactory getSSLServerSocketFactory()
        throws DriverException
    {
        // getDefault is declared to return ServerSocketFactory; the cast narrows it to the SSL
        // type this interface returns.
        return (SSLServerSocketFactory)SSLServerSocketFactory.getDefault();
    }

    /**
     * Returns the default socket factory.
     *
     * @return the default SSLSocketFactory
     */
    public SSLSocketFactory getSSLSocketFactory()
        throws DriverException
    {
        return (SSLSocketFactory)SSLSocketFactory.getDefault();
    }

    public HostNameVerifierFactory getServerHostNameVerifierFactory()
    throws DriverException
    {
        // null means no host name verifier factory is supplied, so callers must handle null.
        return null;
    }

    public HostNameVerifierFactory getClientHostNameVerifierFactory()
    throws DriverException
    {
        return null;
    }
}
