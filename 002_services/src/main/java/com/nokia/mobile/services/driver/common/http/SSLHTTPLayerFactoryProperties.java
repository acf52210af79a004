package com.nokia.mobile.services.driver.common.http;

/**
 * Adds the SSL switch and configuration class keys. These strings match the literals used in
 * HTTPLayerFactoryFactory.
 */
public interface SSLHTTPLayerFactoryProperties extends PlainHTTPLayerFactoryProperties {
    /**
     * Whether or not SSL is to be enabled ("true" enables it, default is false).
     */
    String CFG_IS_SSL_ENABLED = "ssl.enabled";

    /** Name of the SSLConfiguration implementation class. */
    String CFG_SSL_CONFIGURATION_CLASS = "sslConfiguration.class";
}
