package com.nokia.mobile.services.driver.common.http;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.http.client.HTTPClientEngine;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerEngine;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.net.URL;

/**
 * Builds non-SSL engines from the single configuration handed to init.
 */
public class PlainHTTPLayerFactory implements HTTPLayerFactory, PlainHTTPLayerFactoryProperties {
    /**
     * Logger of this concrete factory.
     */
    private static Logger m_Logger = null;

    /**
     * Configuration object which keeps HTTP layer object factory parameters.
     */
    private Configuration m_configs = null;

    public PlainHTTPLayerFactory() {
        if (DebugFlags.isLogEnabled) {
            if (m_Logger == null) {
                // The logger is static, so only the first instance sets it.
                m_Logger = Logger.getLogger(getClass().getName());
            }
        }
    }

    /**
     * Creates HTTP server engine configured from the factory configuration.
     */
    public HTTPServerEngine createHTTPServerEngine() throws DriverException {
        HTTPServerEngine httpServerEngine = new HTTPServerEngine();
        httpServerEngine.configure(m_configs);
        return httpServerEngine;
    }

    /**
     * Creates HTTP client engine configured for communication with server
     * located by given serverURL.
     */
    public HTTPClientEngine createHTTPClientEngine(URL serverURL)
        throws DriverException{
        // serverURL must be non-null. Its string form replaces client.serverURL in the shared
        // configuration, so engines made later by this factory, including by the no-argument
        // variant, see it too.
        HTTPClientEngine httpClientEngine = new HTTPClientEngine();

        // override client server URL from config
        m_configs.setProperty(CFG_CLIENT_SERVER_URL, serverURL.toString());

        httpClientEngine.configure(m_configs);
        return httpClientEngine;
    }

    /**
     * Creates HTTP client engine configured from the factory configuration.
     */
    public HTTPClientEngine createHTTPClientEngine() throws DriverException{
        HTTPClientEngine httpClientEngine = new HTTPClientEngine();
        httpClientEngine.configure(m_configs);
        return httpClientEngine;
    }

    // see doc in interface
    public void init(Configuration configs) throws DriverException {
        // The configuration is kept by reference and not copied. Calling
        // createHTTPClientEngine(URL) before init throws NullPointerException.
        m_configs = configs;
    }
}
