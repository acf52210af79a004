/*
 * Picks the web service layer by class name from the configuration key wsi.factory, falling back
 * to a fixed default class, and lets the instance configure itself before it is returned.
 * Subclasses supply servers and SOAP binding helpers.
 */
package com.nokia.mobile.services.driver.common.wsi;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

public abstract class WSIFactory {
    
    private static Logger m_Logger = null;
    
    public static final String CFG_WSI_FACTORY = "wsi.factory";
    public static final String DEFAULT_WSI_FACTORY_IMPL = "com.nokia.mobile.services.driver.common.wsi.axis.AxisFactory";
    
    public WSIFactory() {
        if ( DebugFlags.isLogEnabled ) {
            if ( m_Logger == null ) {
                // The logger is shared by all factories and named after the first subclass built
                // while logging is on.
                m_Logger = Logger.getLogger( getClass().getName() );
            }
        }
    }
    
    public abstract WSIServer    createWSIServer()    throws DriverException;
    public abstract SOAPBindingHelper createSOAPBindingHelper() throws DriverException;

    protected abstract void configure( Configuration aConfiguration ) throws DriverException;
    
    public static WSIFactory getInstance( Configuration aConfiguration ) throws DriverException {
		WSIFactory result = null;
		String   className = null;
		try{
			className = aConfiguration.getProperty( CFG_WSI_FACTORY, DEFAULT_WSI_FACTORY_IMPL );
			result = (WSIFactory)Class.forName( className ).newInstance();
			result.configure(aConfiguration);
			return result;
		}
		catch (Exception ex){
			String comment = "unable to instantiate factory class "+className;
			// Errors are logged only if an earlier constructor created the logger; a failure in
			// configure is wrapped the same way as a failed class lookup.
			if ( DebugFlags.isLogEnabled && m_Logger != null ) {
				m_Logger.error(comment, ex);
			}
			throw new DriverException(comment);
		}
	}
}
