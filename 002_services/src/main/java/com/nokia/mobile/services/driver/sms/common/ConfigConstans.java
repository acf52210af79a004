package com.nokia.mobile.services.driver.sms.common;

/**
 * RESPONSE_TIME_OUT is a default value, not a key. The others are property names;
 * RESPONSE_TIME_OUT_LABEL is the key for the timeout.
 */
public interface ConfigConstans {
    /**
     * Engine
     */
    public static final String CFG_ENGINE = "sms.engine";

    /**
     * Host
     */
    public static final String CFG_ENGINE_HOST = "smsc.host";

    /**
     * Port
     */
    public static final String CFG_ENGINE_PORT = "smsc.port";

    /**
     * smsc username
     */
    public static final String CFG_ENGINE_USERNAME = "smsc.username";

    /**
     * smsc password
     */
    public static final String CFG_ENGINE_PASSWORD = "smsc.password";
    
    /**
     * Driver's local port
     */
    public static final String LOCAL_PORT = "localPort";

    /**
     * Timeout waiting for acknowledgement
     */
    public static final String RESPONSE_TIME_OUT_LABEL = "ResponseTimeout";
    
    /**
     * Timeout waiting for acknowledgement
     */
    public static final int RESPONSE_TIME_OUT = 6000;    
}
