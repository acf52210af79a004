package com.nokia.mobile.services.driver.common.wsi.axis;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactoryFactory;
import com.nokia.mobile.services.driver.common.wsi.SOAPBindingHelper;
import com.nokia.mobile.services.driver.common.wsi.WSIFactory;
import com.nokia.mobile.services.driver.common.wsi.WSIServer;

/**
 * This class is Axis specific WSIFactory. It creates instances of all classes 
 * that are Axis specific.
 */
public class AxisFactory extends WSIFactory {
    
    /**
     * Null until configure runs. createWSIServer passes it to HTTPAxisServer.init, which reads its
     * properties from it, so configure must be called first.
     */
    private Configuration m_configs = null;
   
    /**
     * Configures this factory implementation.
     */
    protected void configure(Configuration conf) {
        m_configs = conf;
    }
    
    /**
     * Creates WSIServer instance. Its HTTP layer comes from the same configuration, so
     * "ssl.enabled" there makes it serve HTTPS.
     */
    public WSIServer createWSIServer() throws DriverException {
        HTTPAxisServer axisServer = new HTTPAxisServer();
        // init builds the HTTP server engine, so the layer factory must be set before it.
        axisServer.setHTTPLayerFactory(HTTPLayerFactoryFactory.createHTTPLayerFactory(m_configs));
        axisServer.init(m_configs);
        return axisServer;
    }
    
    /**
     * Creates instance of SOAPBindingHelper implementation.
     */
    public SOAPBindingHelper createSOAPBindingHelper() throws DriverException {
        // Each call builds a new helper; helpers share only a static logger.
        return new AxisSOAPBindingHelper();
    }
    
}
