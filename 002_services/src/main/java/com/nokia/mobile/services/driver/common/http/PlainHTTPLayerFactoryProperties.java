package com.nokia.mobile.services.driver.common.http;

/**
 * Configuration keys read by the HTTP layer. CFG_CLIENT_SERVER_URL is also overwritten by every
 * createHTTPClientEngine(URL) call.
 */
public interface PlainHTTPLayerFactoryProperties {

    /** HTTP client: server URL. */
    String CFG_CLIENT_SERVER_URL = "client.serverURL";

    /**
     * HTTP client: connection timeout in milliseconds.
     */
    String CFG_HTTP_CLIENT_TIMEOUT = "http.client.timeout";

    /**
     * Whether or not HTTP basic authentication must be preemptive.
     */
    String CFG_AUTHENTICATION_PREEMPTIVE = "auth.preemptive";

    /** HTTP client: name of the proxy server. */
    String CFG_PROXY_HOST = "proxy.host";

    /** HTTP client: port of the proxy server. */
    String CFG_PROXY_PORT = "proxy.port";

    /** User name for proxy authentication. */
    String CFG_PROXY_USER_NAME = "proxy.userName";

    /** User password for proxy authentication. */
    String CFG_PROXY_USER_PASSWORD = "proxy.userPassword";
}
