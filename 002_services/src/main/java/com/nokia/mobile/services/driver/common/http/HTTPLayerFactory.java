package com.nokia.mobile.services.driver.common.http;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.http.client.HTTPClientEngine;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerEngine;

import java.net.URL;

/**
 * Builds client and server engines for the HTTP layer. Call init with a configuration before any
 * create method, since the implementations read the state it sets.
 */
public interface HTTPLayerFactory {
    /** Creates HTTP server engine. */
    HTTPServerEngine createHTTPServerEngine() throws DriverException;

    /**
     * Creates HTTP client engine configured for communication with server
     * located by given serverURL.
     */
    HTTPClientEngine createHTTPClientEngine(URL serverURL)
        throws DriverException;

    /**
     * Creates HTTP client engine.
     */
    HTTPClientEngine createHTTPClientEngine() throws DriverException;

    /**
     * Initializes factory of HTTP client and server engines.
     */
    void init(Configuration configuration) throws DriverException;
}
