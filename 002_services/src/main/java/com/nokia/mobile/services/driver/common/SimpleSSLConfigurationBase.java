package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Loads a key store and a trust store named in a Configuration and hands them to a subclass. The
 * subclass turns them into an SSL context held in m_SSLContext and builds socket factories from
 * it. init also creates separate host name verifier factories for the server and client sides from
 * the "ssl.server" and "ssl.client" sub-configurations. The four file and password keys, plus
 * expectedName in each sub-configuration, are required; a missing one raises DriverException.
 */
public abstract class SimpleSSLConfigurationBase  implements SSLConfiguration{

    public static final String CFG_CLIENT = "ssl.client" ;
    public static final String CFG_SERVER = "ssl.server" ;
    public static final String CFG_CA_TRUSTSTORE_FILE = "ssl.ca.truststore.file" ;
    public static final String CFG_CA_TRUSTSTORE_PASSWORD = "ssl.ca.truststore.password" ; 
    public static final String CFG_KEYSTORE_FILE  = "ssl.keystore.file"; 
    public static final String CFG_KEYSTORE_PASSWORD  = "ssl.keystore.password" ;
    
    
    private static Logger m_Logger = null;
    
    /**
     * Declared as Object so this class never names a context type; subclasses cast it back to what
     * createSSLContext returned. It stays null until init reaches its last step.
     */
    protected Object m_SSLContext = null;

    
    protected HostNameVerifierFactory m_ServerHostNameVerifierFactory = null ;
    protected HostNameVerifierFactory m_ClientHostNameVerifierFactory = null ;
    
    public SimpleSSLConfigurationBase() {
        if (DebugFlags.isLogEnabled) {
            m_Logger = Logger.getLogger(getClass().getName());
        }
    }

    /**
     * Receives both loaded stores and the key store password, and returns the context that the
     * socket factory getters later cast.
     */
    protected abstract Object createSSLContext(KeyStore ks, String ksPasswd, KeyStore ts) throws DriverException;

    /**
     * Steps run in this order and stop at the first failure: verifier factories, required
     * properties, key store, trust store, then context. Fields set by earlier steps remain, so the
     * verifier factories exist even when a store fails to load.
     */
    public  void init(Configuration configs) throws DriverException {
        //create ServerHostNameVerifierFactory and ClientHostNameVerifierFactory
        m_ServerHostNameVerifierFactory = new SimpleHostNameVerifierFactory();
        m_ServerHostNameVerifierFactory.init(configs.getSubConfiguration(CFG_SERVER));
        m_ClientHostNameVerifierFactory = new SimpleHostNameVerifierFactory();
        m_ClientHostNameVerifierFactory.init(configs.getSubConfiguration(CFG_CLIENT));

        String caFile = getRequiredProperty(configs, CFG_CA_TRUSTSTORE_FILE); 
        String caPasswd = getRequiredProperty(configs, CFG_CA_TRUSTSTORE_PASSWORD); 
        String ksFile = getRequiredProperty(configs, CFG_KEYSTORE_FILE); 
        String ksPasswd = getRequiredProperty(configs, CFG_KEYSTORE_PASSWORD); 

        KeyStore ks;
        FileInputStream ksIn = null;
        try {
            // Both stores use the "jks" type. A missing file, wrong password or bad format all
            // become one DriverException naming the file, with the cause only logged.
            ks = KeyStore.getInstance("jks");
            ksIn = new FileInputStream(ksFile);
            ks.load(ksIn, ksPasswd.toCharArray());
        }
        catch (Exception ex){
            String comment = "cannot load keystore file " + ksFile; 
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment, ex);
            }
            throw new DriverException(comment);
        }
        finally {
            // Runs whether loading worked or not; ksIn is still null if the file never opened, and
            // closeQuietly skips null.
            closeQuietly(ksIn);
        }

        KeyStore ts;
        FileInputStream tsIn = null;
        try {
            ts = KeyStore.getInstance("jks");
            tsIn = new FileInputStream(caFile);
            ts.load(tsIn, caPasswd.toCharArray());
        }
        catch (Exception ex){
            String comment = "cannot load truststore file " + caFile; 
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment, ex);
            }
            throw new DriverException(comment);
        }
        finally {
            closeQuietly(tsIn);
        }

        //create SSLContext
        m_SSLContext = createSSLContext(ks, ksPasswd, ts);
    }
  

    /**
     * Unlike the socket factory getters, these two do not check initialisation and return null
     * before init.
     */
    public HostNameVerifierFactory getClientHostNameVerifierFactory() throws DriverException {
        return m_ClientHostNameVerifierFactory;
    }

    public HostNameVerifierFactory getServerHostNameVerifierFactory() throws DriverException {
        return m_ServerHostNameVerifierFactory;
    }


    public abstract SSLSocketFactory getSSLSocketFactory() throws DriverException;

    public abstract SSLServerSocketFactory getSSLServerSocketFactory() throws DriverException;
    
    /**
     * Only null counts as missing; an empty value is returned as it is.
     */
    protected String getRequiredProperty(Configuration configs, String key) throws DriverException{
        String value = configs.getProperty(key);
        if (value == null){
            throw new DriverException("missing required parameter " + key);
        }
        return value;
    }

    /**
     * Close errors are swallowed so they cannot replace the load result or its exception.
     */
    private static void closeQuietly(FileInputStream in) {
        if (in != null) {
            try {
                in.close();
            }
            catch (IOException ignored) {
            }
        }
    }
  
}
