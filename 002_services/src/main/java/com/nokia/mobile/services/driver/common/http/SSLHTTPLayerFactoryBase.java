/*
 * Builds HTTPS server engines and SSL-capable client engines. It draws on two pieces of state that
 * init fills: the configuration, and an SSLConfiguration object created from the class named by
 * the "sslConfiguration.class" property. Server engines receive the SSL server socket factory and,
 * when the SSL configuration supplies a verifier factory, a host-name verifier. Client engines
 * receive either the configuration's SSL socket factory or, when a verifier factory exists, an
 * SSLSocketFactoryWithServerVerifier built over the whole SSL configuration. Every create method
 * reads both fields, so init must be called first.
 */
package com.nokia.mobile.services.driver.common.http;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.HostNameVerifier;
import com.nokia.mobile.services.driver.common.SSLConfiguration;
import com.nokia.mobile.services.driver.common.http.client.HTTPClientEngine;
import com.nokia.mobile.services.driver.common.http.client.SSLSocketFactoryWithServerVerifier;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPSServerEngine;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerEngine;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.net.URL;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SSLHTTPLayerFactoryBase implements HTTPLayerFactory, SSLHTTPLayerFactoryProperties {
    /**
     * Logger of this concrete factory.
     */
    private static Logger m_Logger = null;

    /**
     * Configuration object which keeps HTTP layer object factory parameters.
     */
    private Configuration m_configs = null;

    /**
     * Set in init, after the configured class is loaded and cast to SSLConfiguration.
     */
    private SSLConfiguration m_sslConfiguration = null;

    public SSLHTTPLayerFactoryBase() {
        if (DebugFlags.isLogEnabled) {
            if (m_Logger == null) {
                m_Logger = Logger.getLogger(getClass().getName());
            }
        }
    }

    /**
     * Creates HTTPS server engine configured from the factory configuration
     * and the SSL configuration.
     */
    public HTTPServerEngine createHTTPServerEngine() throws DriverException {
        HTTPSServerEngine httpServerEngine = new HTTPSServerEngine();
        httpServerEngine.configure(m_configs);

        // A null verifier factory means the server engine is left without a host-name verifier.
        if(m_sslConfiguration.getClientHostNameVerifierFactory() != null) {
            HostNameVerifier hv = m_sslConfiguration.getClientHostNameVerifierFactory().createHostNameVerifier();
            httpServerEngine.setHostNameVerifier(hv);
        }

        SSLServerSocketFactory sf  =
            m_sslConfiguration.getSSLServerSocketFactory();
        httpServerEngine.setSSLServerSocketFactory(sf);
        return httpServerEngine;
    }

    /**
     * Creates HTTP client engine configured for communication with server
     * located by given serverURL.
     */
    public HTTPClientEngine createHTTPClientEngine(URL serverURL)
        throws DriverException{

        // The URL is written into the shared configuration, not into a copy. It therefore remains
        // in effect for later argument-less createHTTPClientEngine calls and for any other holder
        // of the same configuration object.
        m_configs.setProperty(CFG_CLIENT_SERVER_URL, serverURL.toString());
        return createHTTPClientEngine();
    }

    /**
     * Creates HTTP client engine configured from the factory configuration
     * and the SSL configuration.
     */
    public HTTPClientEngine createHTTPClientEngine() throws DriverException{
        HTTPClientEngine httpClientEngine = new HTTPClientEngine();
        SSLSocketFactory sf  = null;
        // The verifier factory decides the socket factory. Without one, the SSL configuration's
        // own socket factory is used. With one, a wrapper over the whole SSL configuration is
        // built.
        if(m_sslConfiguration.getClientHostNameVerifierFactory() == null) {
            sf  =
                m_sslConfiguration.getSSLSocketFactory();
        }
        else{
            sf =
                new SSLSocketFactoryWithServerVerifier(m_sslConfiguration);
        }
        httpClientEngine.setSSLSocketFactory(sf);
        httpClientEngine.configure(m_configs);
        return httpClientEngine;
    }

    // see doc in interface
    public void init(Configuration configs) throws DriverException {
        // The configuration is stored before any check runs. If init later throws, m_configs stays
        // set while m_sslConfiguration keeps its previous value.
        m_configs = configs;

        // When HTTPLayerFactoryFactory has chosen the SSL path, this property is always present,
        // because it fills in a default. A direct init call without it ends in DriverException.
        String className = configs.getProperty(CFG_SSL_CONFIGURATION_CLASS);
        if (className == null) {
            String comment = "SSLConfiguration class is not specified with parameter " + CFG_SSL_CONFIGURATION_CLASS;
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);
        }
        try {
            // The cast sits inside the try, so a class that is not an SSLConfiguration is reported
            // the same way as one that cannot be created.
            Object obj = Class.forName(className).newInstance();
            m_sslConfiguration = (SSLConfiguration) obj;
        }
        catch (Exception ex) {
            String comment = "cannot create object of class " + className;
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment,ex);
            }
            throw new DriverException(comment);
        }

        // Runs only after m_sslConfiguration is assigned. Any DriverException from it passes
        // straight to the caller, so the success message below is not logged.
        m_sslConfiguration.init(configs);

        if (DebugFlags.isLogEnabled){
            m_Logger.info("Using ["+className+"] as SSL configuration class.");
        }
    }
}
