package com.nokia.mobile.services.driver.common.wsi.axis;

/**
 * Configuration properties specific for Axis Web engine. 
 */
public interface AxisProperties {

    /**
     * URL of WSDD file. 
     */
    public static final String WSDD_URL = "wsdd.url";
    
    /**
     * WSI service resolver class name.
     */
    public static final String SERVICE_RESOLVER = "server.resolver"; 
}
