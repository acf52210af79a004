package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.log.Logger;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Picks a concrete SSLConfiguration in init and forwards every later call to it. The class is
 * SimpleSSLConfigurationForJava13 when the VM version starts with "1.3" and
 * SimpleSSLConfigurationForJava14 otherwise. It is loaded by reflection and initialised with the
 * same Configuration. Each getter first calls checkIfInitialised, so calls before a successful
 * init throw DriverException.
 */
public class SimpleSSLConfiguration  implements SSLConfiguration{
    /**
     * These names are passed to Class.forName, so they must match the fully qualified names of the
     * two implementations.
     */
    public static final String SSL_CONFIGURATION_FOR_JAVA13 = "com.nokia.mobile.services.driver.common.SimpleSSLConfigurationForJava13" ;
    public static final String SSL_CONFIGURATION_FOR_JAVA14 = "com.nokia.mobile.services.driver.common.SimpleSSLConfigurationForJava14" ;
    private static Logger m_Logger = null;
    
    private  SSLConfiguration m_sslConfiguration = null;
    
    public SimpleSSLConfiguration() {
        if (DebugFlags.isLogEnabled) {
            m_Logger = Logger.getLogger(getClass().getName());
        }
        
    }

    public void init(Configuration configs) throws DriverException {
        SSLConfiguration sc;
        String classUsed = JavaVersion.isJava13() ? SSL_CONFIGURATION_FOR_JAVA13 : SSL_CONFIGURATION_FOR_JAVA14; 
        if (DebugFlags.isLogEnabled) {
            m_Logger.debug("using internally class " + classUsed);
        }
        try {
            // Only the chosen class is loaded. A missing class, or one lacking a public
            // no-argument constructor, becomes a DriverException naming the class, with the cause
            // only logged.
            sc = (SSLConfiguration)Class.forName(classUsed).newInstance();
        }
        catch (Exception ex){
            String comment = "cannot instantiate object of class " + classUsed;
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment, ex);
            }
            throw new DriverException(comment);
        }
        // The delegate is stored only after its init returns, so if init throws,
        // m_sslConfiguration keeps its earlier value, null on a first call.
        sc.init(configs);
        m_sslConfiguration = sc;
    }

    
    public HostNameVerifierFactory getClientHostNameVerifierFactory() throws DriverException {
        checkIfInitialised();
        return m_sslConfiguration.getClientHostNameVerifierFactory();
    }

    public HostNameVerifierFactory getServerHostNameVerifierFactory()  throws DriverException{
        checkIfInitialised();
        return m_sslConfiguration.getServerHostNameVerifierFactory();
    }

    public SSLServerSocketFactory getSSLServerSocketFactory() throws DriverException {
        checkIfInitialised();
        return m_sslConfiguration.getSSLServerSocketFactory();
    }

    public SSLSocketFactory getSSLSocketFactory() throws DriverException {
        checkIfInitialised();
        return m_sslConfiguration.getSSLSocketFactory();
    }
    
    /**
     * Guards every delegating getter; m_sslConfiguration is null until init has succeeded at least
     * once.
     */
    private void checkIfInitialised() throws DriverException {
        if (m_sslConfiguration == null){
            String comment = "object must be initialised first with init method"; 
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);
        }
        
    }

}
