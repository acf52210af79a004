/*
 * Hosts Axis services behind an HTTP server engine. init must run before the other methods. It
 * builds the engine, through the HTTPLayerFactory if setHTTPLayerFactory was called earlier,
 * otherwise directly from the configuration. It then loads the WSDD resource into an AxisServer
 * and records the deployed service names. It registers an AxisHTTPServiceFactory so that each
 * request reaches an AxisHTTPService that calls back into this object, and it loads the path
 * resolver by class name. start and stop open and close the engine, and lookupServedWSIService
 * reads the SERVER_ID context property to tell whether the current Axis call belongs to this
 * server.
 */
package com.nokia.mobile.services.driver.common.wsi.axis;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactory;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerEngine;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.common.wsi.WSIServer;
import com.nokia.mobile.services.driver.common.wsi.WSIServiceIdentifier;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import org.apache.axis.MessageContext;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.server.AxisServer;

/**
 * This class represents a WSIServer that serves Apache Axis services 
 * over an HTTP server engine.
 */
public class HTTPAxisServer implements WSIServer {
    
    /**
     * Key under which AxisHTTPService stores this server in each MessageContext.
     */
    static final String SERVER_ID = 
       "com.nokia.mobile.services.driver.common.wsi.axis.HTTPAxisServer";    

    /**
     * Default service resolver class name.
     */
    static final String DEFAULT_SERVICE_RESOLVER = 
       "com.nokia.mobile.services.driver.common.wsi.axis.SimpleTargetServiceResolver";    

    private static Logger m_Logger = null;
    
    /**
     * Null until init fills it with names in the order the WSDD provider lists them.
     */
    private String[] m_serviceNames = null;
    
    private AxisServer m_axisServer = null;
    
    private AxisTargetServiceResolver m_serviceResolver = null; 
        
    private HTTPServerEngine m_httpServerEngine = null;

    private HTTPLayerFactory m_httpLayerFactory = null;

    /**
     * Creates new instance of HTTPAxisServer.
     */
    public HTTPAxisServer() {
		if (DebugFlags.isLogEnabled) {
		   if (m_Logger == null) {
			  m_Logger = Logger.getLogger(this.getClass().getName());
		   }  
		}		  
    }
    
    /**
     * Returns names of all supported services.
     */    
    public String[] getServiceNames() throws DriverException {
        // Returns null if init has not run.
        return m_serviceNames;
    }
    
    /**
     * Returns an object used to identify pairs (http path, axis service).
     */    
    public AxisTargetServiceResolver getTargetServiceResolver() {
        return m_serviceResolver;
    }
    
    /**
     * Returns a WSI service being invoked.
     */
    public WSIServiceIdentifier lookupServedWSIService() throws DriverException {
        
        // Returns null when the thread is not inside an Axis call, or when the call was dispatched
        // by a different HTTPAxisServer.
        MessageContext context = MessageContext.getCurrentContext();
        if (context != null) {
           HTTPAxisServer server = (HTTPAxisServer) 
              context.getProperty(HTTPAxisServer.SERVER_ID);
           if (server == this) {
              String serviceName = 
                  ((BasicHandler)context.getService()).getName();
              WSIServiceIdentifier id = new WSIServiceIdentifier(
                 this, serviceName);
              return id; 
           }            
        }           
        return null;
    }
    
    /**
     * Initializes this instance.
     */
    public void init(Configuration configs) throws DriverException {           
  		
        // initialize http server engine. Use factory if set
        if (m_httpLayerFactory == null) {
            // no factory set, create and configure the engine directly
            m_httpServerEngine = new HTTPServerEngine();
            // Only this branch passes the configuration to the engine; the factory branch relies
            // on a factory already built from configuration, as AxisFactory does.
            m_httpServerEngine.configure(configs);
        } else {
            m_httpServerEngine = m_httpLayerFactory.createHTTPServerEngine();
        }
             
        // The value is a classpath resource name resolved through this class's loader; a missing
        // resource gives a null stream.
        String wsddURL = configs.getProperty(AxisProperties.WSDD_URL, true);
        InputStream wsddIS = 
            this.getClass().getClassLoader().getResourceAsStream(wsddURL); 
        FileProvider engineConfiguration = new FileProvider(wsddIS);
        m_axisServer = new AxisServer(engineConfiguration);

        Vector services = new Vector();
        try {
            // Any failure while listing services aborts init with DriverException, before the
            // service factory and the resolver are set.
            Iterator it = engineConfiguration.getDeployedServices();
            while (it.hasNext()) {
                ServiceDesc serviceDesc = (ServiceDesc)it.next();
                services.add(serviceDesc.getName());
            }
        } catch (Exception ex) {
            String comment = "Cannot extract service names from WSDD file";
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment, ex);
            }
            throw new DriverException(comment);
        }
        m_serviceNames = new String[services.size()];
        for (int i = 0; i < m_serviceNames.length; i++) {
            m_serviceNames[i] = (String)services.elementAt(i);
        }
        
    // set HTTP service factory
	    AxisHTTPServiceFactory serviceFactory = new AxisHTTPServiceFactory(this);
		// The factory's init is empty; after this call each engine request is served by a new
		// AxisHTTPService bound to this server.
		serviceFactory.init(configs);
	    m_httpServerEngine.setHTTPServiceFactory(serviceFactory);  

        // initialize service resolver
        String resolverName = null;
        try {
            // Defaults to SimpleTargetServiceResolver. The named class needs a public no-argument
            // constructor and must implement AxisTargetServiceResolver; otherwise the exception is
            // caught and init fails with DriverException.
            resolverName = configs.getProperty(AxisProperties.SERVICE_RESOLVER,             
                HTTPAxisServer.DEFAULT_SERVICE_RESOLVER);
            m_serviceResolver = (AxisTargetServiceResolver)
                Class.forName(resolverName).newInstance();
            if (DebugFlags.isLogEnabled) {
                m_Logger.debug("Service resolver implementation: " + resolverName);
            }
        } catch (Exception ex) {
            String comment = "Cannot instantiate class " + resolverName;
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment, ex);
            }
            throw new DriverException(comment);            
        }        
    }
    
    /**
     * Starts this WSIServer (make it available for service requests).
     */
    public void start() throws DriverException {
        // Requires init first, since the engine is created there.
        m_httpServerEngine.connect();
    }

    /**
     * Stops the WSIServer (stop accepting new server requests, optionally 
     * wait for current sessions to finish).
     */
    public void stop() throws DriverException {        
        // Like start, this requires init to have created the engine.
        m_httpServerEngine.disconnect(5000);
    }
       
    /**
     * Sets HTTPLayerFactory.
     */
    public void setHTTPLayerFactory(HTTPLayerFactory factory) {
    	// Takes effect only if called before init, which reads the factory once.
    	m_httpLayerFactory = factory;
    }

    /**
     * Returns the HTTP server engine that init created.
     */
    protected HTTPServerEngine getHTTPServerEngine() {
        // AxisHTTPService uses this engine to choose the URL scheme and port.
        return m_httpServerEngine;
    }

    /**
     * Returns the instance of Axis server engine.
     */
    protected AxisServer getAxisServer() {
        return m_axisServer;
    }
}
