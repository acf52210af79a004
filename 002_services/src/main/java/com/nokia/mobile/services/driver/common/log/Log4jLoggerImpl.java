/*
 * Adapts the Logger base to log4j: each instance wraps one log4j logger and forwards debug, error
 * and info with this class's name, so log4j reports the location of the code calling the wrapper.
 * When the class loads and the system property log.configuration is absent, a fixed list of XML
 * resources configures the root repository. getCatLogger builds one new wrapper per call, and the
 * enabled checks ask log4j instead of the shared flag the base class reads.
 */
package com.nokia.mobile.services.driver.common.log;

import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.xml.DOMConfigurator;

public class Log4jLoggerImpl extends Logger {
	
	/**
	 * Uses the static field declared further down; that field has no initializer, so the Class
	 * stored here is kept when its declaration is reached.
	 */
	private static final String FQCN = (Log4jLoggerImpl.log4jLoggerImplClass==null?(Log4jLoggerImpl.log4jLoggerImplClass=classForName("com.nokia.mobile.services.driver.common.log.Log4jLoggerImpl")):Log4jLoggerImpl.log4jLoggerImplClass).getName();
    
	private org.apache.log4j.Logger m_log4jLogger = null;
    
    static {
		if ( System.getProperty( "log.configuration" ) == null ) {
			//may be initialized elsewhere		
			try {
				// Each file is applied in this order to the same repository, so a later file adds
				// to the settings of earlier ones.
				loadLog4jConfiguration( "com/nokia/mobile/services/driver/common/log4j.xml" );
				loadLog4jConfiguration( "com/nokia/mobile/services/driver/mms/log4j.xml" );
				loadLog4jConfiguration( "com/nokia/mobile/services/driver/dls/log4j.xml" );
				loadLog4jConfiguration( "com/nokia/mobile/services/driver/ntms/log4j.xml" );
				loadLog4jConfiguration( "com/nokia/mobile/services/driver/location/log4j.xml" );
				loadLog4jConfiguration( "com/nokia/mobile/services/driver/sms/log4j.xml" );
				loadLog4jConfiguration( "com/nokia/mobile/services/driver/presence/log4j.xml" );
			} catch( Exception aEx ) {
				aEx.printStackTrace();
			}
		}
	}
    
    public Log4jLoggerImpl() {
        // The category is the runtime class name, so a subclass logs under its own name.
        m_log4jLogger = org.apache.log4j.Logger.getLogger( getClass().getName() );
    }
    
    public Log4jLoggerImpl( org.apache.log4j.Logger aLogger ) {
        m_log4jLogger = aLogger;
    }
    
    public void debug( Object aMsg ) {
		((org.apache.log4j.Category)m_log4jLogger).log( FQCN, org.apache.log4j.Priority.DEBUG, aMsg, null );
    }  

    public void debug( Object aMsg, Throwable aThrowObj ) {
		((org.apache.log4j.Category)m_log4jLogger).log( FQCN, org.apache.log4j.Priority.DEBUG, aMsg, aThrowObj );
    }

    public void error( Object aMsg ) {
		((org.apache.log4j.Category)m_log4jLogger).log( FQCN, org.apache.log4j.Priority.ERROR, aMsg, null );
    }  

    public void error( Object aMsg, Throwable aThrowObj ) {
		((org.apache.log4j.Category)m_log4jLogger).log( FQCN, org.apache.log4j.Priority.ERROR, aMsg, aThrowObj );
    }

    public void info( Object aMsg ) {
		((org.apache.log4j.Category)m_log4jLogger).log( FQCN, org.apache.log4j.Priority.INFO, aMsg, null );
    }  

    public void info( Object aMsg, Throwable aThrowObj ) {
		((org.apache.log4j.Category)m_log4jLogger).log( FQCN, org.apache.log4j.Priority.INFO, aMsg, aThrowObj );
    }
    
    public Logger getCatLogger( String aCategoryName ) {
        return new Log4jLoggerImpl( org.apache.log4j.Logger.getLogger( aCategoryName ) );
    }

	private static Class log4jLoggerImplClass,debugFlagsClass;
	private static void loadLog4jConfiguration( String aPath ) {
		try{
			// Resources are found through the class loader of DebugFlags; a missing file gives a
			// null URL and is skipped, and any failure while parsing is dropped silently.
			java.net.URL configsURL = (debugFlagsClass==null?(debugFlagsClass=classForName("com.nokia.mobile.services.driver.common.DebugFlags")):debugFlagsClass).getClassLoader().getResource(aPath );
			if(configsURL != null )
			{
				InputStream resource = (debugFlagsClass==null?(debugFlagsClass=classForName("com.nokia.mobile.services.driver.common.DebugFlags")):debugFlagsClass).getClassLoader().getResourceAsStream( aPath );
				try {
					DOMConfigurator domCfg = new DOMConfigurator();
					domCfg.doConfigure( resource, org.apache.log4j.Logger.getRootLogger().getLoggerRepository() );
				} finally {
					if ( resource != null ) {
						resource.close();
					}
				}
				}
		} catch( Exception aEx ) {
		}
	}

	public boolean isDebugEnabled(){
		return ((org.apache.log4j.Category)m_log4jLogger).isDebugEnabled();
	}
	public boolean isInfoEnabled(){
		return ((org.apache.log4j.Category)m_log4jLogger).isInfoEnabled();
	}
	static Class classForName(String className)
	{
		try{
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class becomes an Error, so it is not caught by the catch(Exception) blocks
			// in this class.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
