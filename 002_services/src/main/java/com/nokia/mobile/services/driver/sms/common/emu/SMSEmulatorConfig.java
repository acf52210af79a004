/*
 * Holds the configuration keys and defaults for the emulator's SMSC; SMSEmulator's constructor
 * reads the port key and falls back to 9971.
 */
package com.nokia.mobile.services.driver.sms.common.emu;

/**
 * SMS Emulator configuration
 * 
 */
public class SMSEmulatorConfig
{
    /**
     * smsc标记
     */
    public static final String SMSC_PREFIX = "smsc";

    /**
     * 端口标记
     */
    public static final String SMSC_PORT = "smsc.port";

    /**
     * 缺省的端口号9971
     */
    public static final int SMSC_PORT_DEFAULT = 9971;

    /**
     * Buffer大小
     */
    public static final String SMSC_BUFFER_LABEL = "smsc.buffer";
    
    public static final int SMSC_BUFFER_SIZE = 2000;

}
