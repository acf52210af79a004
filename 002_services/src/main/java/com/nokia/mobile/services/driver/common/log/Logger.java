/*
 * Abstract logging front end: a static instance, chosen by class name, acts as a factory, and
 * getLogger asks it for a logger bound to a category. The enabled checks default to the shared
 * DebugFlags.isLogEnabled flag, which setLogEnabled changes for every logger and caller that reads
 * it.
 */
package com.nokia.mobile.services.driver.common.log;

import com.nokia.mobile.services.driver.common.DebugFlags;

public abstract class Logger {
    
    static Logger m_Logger = null;

	public static final String DEFAULT_IMPLEMENTATION = "com.nokia.mobile.services.driver.common.log.Log4jLoggerImpl"; 
    
    public static void setImplementation( String aClassName ) {
        try {
            // Needs a public no-argument constructor; if it fails, the default class is tried and
            // an info line names both; if that fails too, the trace is printed and m_Logger keeps
            // its earlier value.
            m_Logger = (Logger) Class.forName( aClassName ).newInstance();
        } catch( Exception ex ) {
            try {
                m_Logger = (Logger) Class.forName( DEFAULT_IMPLEMENTATION ).newInstance();
                m_Logger.info("Using logging implemenation "+ DEFAULT_IMPLEMENTATION+" instead "+aClassName);
            } catch( Exception exi ) {
                exi.printStackTrace();
            }
        }    
    }
    
    public static Logger getLogger( String aCategoryName ) {
        // The first call made without setImplementation installs the default class.
        if ( m_Logger == null ) {
            setImplementation(Logger.DEFAULT_IMPLEMENTATION);
        }
        return m_Logger.getCatLogger( aCategoryName );
    }
    

    public abstract Logger getCatLogger( String aCategoryName );

    public static Logger getLogger( Class aClass ) {
        return Logger.getLogger( aClass.getName() );
    }
    
    public abstract void debug( Object aMsg );

    public abstract void debug( Object aMsg, Throwable aThrowObj );

    public abstract void error( Object aMsg );

    public abstract void error( Object aMsg, Throwable aThrowObj );

    public abstract void info( Object aMsg );

    public void info( Object aMsg, Throwable aThrowObj ) {
       //Could be redefined 
    }
	
	public boolean isDebugEnabled(){
		return DebugFlags.isLogEnabled;
	} 
	
	public boolean isInfoEnabled(){
		return DebugFlags.isLogEnabled;
	} 
	public boolean isLogEnabled() {
		return DebugFlags.isLogEnabled;
	}
	
	public static void setLogEnabled( boolean aEnabled ) {
		DebugFlags.isLogEnabled = aEnabled;
	}
}
