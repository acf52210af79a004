/*
 * Hands every engine request to a delegate factory that init loads by the class name in
 * SSL_HTTP_LAYER_FACTORY_BASE and initialises with the same configuration. The delegate is reached
 * only through that name, so this class holds no compile-time reference to it. The delegate stays
 * null until init succeeds, so init must run before any create method.
 */
package com.nokia.mobile.services.driver.common.http;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.http.client.HTTPClientEngine;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerEngine;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.net.URL;

public class SSLHTTPLayerFactory implements HTTPLayerFactory, SSLHTTPLayerFactoryProperties {
    /**
     * Logger of this concrete factory.
     */
    private static Logger m_Logger = null;

    public static final String SSL_HTTP_LAYER_FACTORY_BASE = "com.nokia.mobile.services.driver.common.http.SSLHTTPLayerFactoryBase";
    /**
     * Null until init completes. After that it holds the only factory the create methods use.
     */
    private HTTPLayerFactory m_httpLayerFactory = null;

    public SSLHTTPLayerFactory() {
        if (DebugFlags.isLogEnabled) {
            if (m_Logger == null) {
                m_Logger = Logger.getLogger(getClass().getName());
            }
        }
    }

    /**
     * Creates HTTP server engine through the underlying SSL factory.
     */
    public HTTPServerEngine createHTTPServerEngine() throws DriverException {
        // Needs a successful init first; otherwise m_httpLayerFactory is still null here.
        return m_httpLayerFactory.createHTTPServerEngine();
    }

    /**
     * Creates HTTP client engine configured for communication with server
     * located by given serverURL.
     */
    public HTTPClientEngine createHTTPClientEngine(URL serverURL)
        throws DriverException{
        return m_httpLayerFactory.createHTTPClientEngine(serverURL);
    }

    /**
     * Creates HTTP client engine through the underlying SSL factory.
     */
    public HTTPClientEngine createHTTPClientEngine() throws DriverException{
        return m_httpLayerFactory.createHTTPClientEngine();
    }

    // see doc in interface
    public void init(Configuration configs) throws DriverException {
        HTTPLayerFactory fact = null;

        try {
            // Instantiation failures and a class that is not an HTTPLayerFactory are both caught.
            // Each is reported as a DriverException whose message names the class.
            fact = (HTTPLayerFactory) Class.forName(SSL_HTTP_LAYER_FACTORY_BASE).newInstance();
        }
        catch (Exception e) {
            String comment = "cannot instantiate object of class " + SSL_HTTP_LAYER_FACTORY_BASE;
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment, e);
            }
            throw new DriverException(comment);
        }
        // The delegate is stored only after its own init returns. If that init throws, the field
        // keeps its earlier value (null on the first call).
        fact.init(configs);
        m_httpLayerFactory = fact;
    }
     
}
