/*
 * Picks and builds the HTTP layer factory for a given configuration. If the "ssl.enabled" property
 * equals "true" (case ignored), the SSL factory is chosen and a default SSL configuration class
 * name is written into the configuration when none is set; otherwise the plain factory is chosen.
 * The class is loaded by name and created with its no-argument constructor. The same configuration
 * is then passed to its init, and the ready factory is returned.
 */
package com.nokia.mobile.services.driver.common.http;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

public class HTTPLayerFactoryFactory {
    /**
     * Logger of this concrete factory.
     */
    private static Logger m_Logger = null;

    /**
     * Caches the Class looked up for the logger name, so the lookup runs at most once.
     */
    static Class factoryClass;

    /**
     * Creates factory of HTTP client and server engines.
     */
    public static final HTTPLayerFactory createHTTPLayerFactory(Configuration configuration) throws DriverException {
        initLogger();
        // SSL-enabled configurations get the SSL factory, all others the plain HTTP factory
        String clazz = null;
        if ("true".equalsIgnoreCase(configuration.getProperty("ssl.enabled"))) {
            // The default is written into the caller's own configuration object before init runs.
            // The SSL base factory's init throws DriverException when this property is absent.
            if (configuration.getProperty("sslConfiguration.class") == null) {
                // use default configuration unless specified otherwise
                configuration.setProperty("sslConfiguration.class", "com.nokia.mobile.services.driver.common.DefaultSSLConfiguration");
            }
            clazz = "com.nokia.mobile.services.driver.common.http.SSLHTTPLayerFactory";
        }
        else {
            clazz = "com.nokia.mobile.services.driver.common.http.PlainHTTPLayerFactory";
        }

        HTTPLayerFactory httpLayerFactory = null;
        try {
            // Any failure here becomes a DriverException that carries only the message: a missing
            // class, a failed constructor, or a class that is not an HTTPLayerFactory. The cause
            // is logged only when logging is enabled.
            httpLayerFactory = (HTTPLayerFactory) Class.forName(clazz).newInstance();
        }
        catch (Exception e) {
            String comment = "cannot instantiate class " + clazz;
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment, e);
            }
            throw new DriverException(comment);
        }

        // Exceptions from init are not caught here and reach the caller.
        httpLayerFactory.init(configuration);
        return httpLayerFactory;
    }

    private static void initLogger() {
        if (DebugFlags.isLogEnabled) {
            if (m_Logger == null) {
                m_Logger = Logger.getLogger((factoryClass == null ? (factoryClass = classForName("com.nokia.mobile.services.driver.common.http.HTTPLayerFactoryFactory")) : factoryClass).getName());
            }
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
