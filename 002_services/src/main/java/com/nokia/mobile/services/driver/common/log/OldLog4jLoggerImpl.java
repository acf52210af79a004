/*
 * Older log4j adapter on the Category API, forwarding debug, error and info with this class's name
 * so log4j reports the real caller. getCatLogger wraps the named category in a new instance.
 */
package com.nokia.mobile.services.driver.common.log;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public class OldLog4jLoggerImpl extends Logger {
    private static Class oldLog4jLoggerImplClass;
    private static final String FQCN = (oldLog4jLoggerImplClass==null?(oldLog4jLoggerImplClass=classForName("com.nokia.mobile.services.driver.common.log.OldLog4jLoggerImpl")):oldLog4jLoggerImplClass).getName();

    private Category m_log4jCategory = null;
    
    /**
     * Leaves the category null, so only getCatLogger may be called on an instance built this way,
     * as Logger.setImplementation builds it.
     */
    public OldLog4jLoggerImpl() {
        
    }
    
    public OldLog4jLoggerImpl( Category aCategory ) {
        m_log4jCategory = aCategory;
    }
    
    public void debug( Object aMsg ) {
        m_log4jCategory.log( FQCN, Priority.DEBUG, aMsg, null );
    }  

    public void debug( Object aMsg, Throwable aThrowObj ) {
        m_log4jCategory.log( FQCN, Priority.DEBUG, aMsg, aThrowObj );
    }

    public void error( Object aMsg ) {
        m_log4jCategory.log( FQCN, Priority.ERROR, aMsg, null );
    }  

    public void error( Object aMsg, Throwable aThrowObj ) {
        m_log4jCategory.log( FQCN, Priority.ERROR, aMsg, aThrowObj );
    }

    /**
     * info with a throwable comes from Logger and does nothing here; the enabled checks read the
     * shared flag.
     */
    public void info( Object aMsg ) {
        m_log4jCategory.log( FQCN, Priority.INFO, aMsg, null );
    }  

    public Logger getCatLogger( String aCategoryName ) {
        return new OldLog4jLoggerImpl( Category.getInstance( aCategoryName ) );
    }

	static Class classForName(String className)
	{
		try{
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
