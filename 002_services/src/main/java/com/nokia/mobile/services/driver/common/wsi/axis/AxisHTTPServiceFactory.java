/*
 * Hands the HTTP server engine a new AxisHTTPService on each createHTTPService call. Every service
 * it creates is bound to the HTTPAxisServer given to the constructor.
 */
package com.nokia.mobile.services.driver.common.wsi.axis;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerException;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPService;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServiceFactory;

/**
 * This class is a HTTPServiceFactory that creates HTTPServices. 
 * These services offer SOAP Services.
 */
public class AxisHTTPServiceFactory implements HTTPServiceFactory {
 
    private HTTPAxisServer m_wsiServer = null;
    
    public AxisHTTPServiceFactory(HTTPAxisServer wsiServer) {
        m_wsiServer = wsiServer;
    }
    
    /**
     * Ignores the configuration; all state comes from the constructor.
     */
    public void init(Configuration configs) throws DriverException {                      
    }
                 
    public HTTPService createHTTPService() throws HTTPServerException {
        return new AxisHTTPService(m_wsiServer);
    }
}
