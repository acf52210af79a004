package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.log.Logger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import java.security.KeyStore;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Builds a TLS SSLContext from the stores that SimpleSSLConfigurationBase.init loads and hands out
 * client and server socket factories from it. Both getters throw DriverException until init has
 * stored the context.
 */
public class SimpleSSLConfigurationForJava13 extends SimpleSSLConfigurationBase {

  /**
   * Separate from the base class logger of the same name; set only when logging is on, so every
   * use checks DebugFlags.isLogEnabled.
   */
  private static Logger m_Logger = null;

  public SimpleSSLConfigurationForJava13() {
    if (DebugFlags.isLogEnabled) {
      m_Logger = Logger.getLogger(getClass().getName());
    }
  }

  public SSLServerSocketFactory getSSLServerSocketFactory()
      throws DriverException {
    // m_SSLContext is set only at the end of a successful init, so this rejects use before init or
    // after a failed one.
    if (m_SSLContext == null) {
      throw new DriverException("SimpleSSLConfigurationForJava13 object must be initialised before use");
    }
    SSLServerSocketFactory sf;
    SSLContext sc = (SSLContext) m_SSLContext;
    sf = sc.getServerSocketFactory();
    return sf;
  }

  public SSLSocketFactory getSSLSocketFactory() throws DriverException {
    if (m_SSLContext == null) {
      throw new DriverException("SimpleSSLConfigurationForJava13 object must be initialised before use");
    }
    SSLSocketFactory sf;
    SSLContext sc = (SSLContext) m_SSLContext;
 
    // Logged on every call, although the call only returns the context's socket factory and opens
    // no socket.
    if (DebugFlags.isLogEnabled) {
      m_Logger.debug("creating new SSL socket with " + getClass().getName() + "...");
    }
    
    sf = sc.getSocketFactory();
    return sf;
  }

  /**
   * Key and trust managers both use the "SunX509" algorithm and the context uses "TLS". The key
   * store password also unlocks each private key, so a key protected by another password makes
   * kmf.init fail. Any failure becomes a DriverException, with the cause only in the log.
   */
  protected Object createSSLContext(KeyStore ks, String ksPasswd, KeyStore ts) throws DriverException {
    try {
      KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
      kmf.init(ks, ksPasswd.toCharArray()); // use the same ks passwd as for key

      TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
      tmf.init(ts);

      SSLContext sc = SSLContext.getInstance("TLS");
      sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null); // null selects the default SecureRandom

      return sc;
    }
    catch (Exception ex) {
      String comment = "cannot create SSLContext";
      if (DebugFlags.isLogEnabled) {
        m_Logger.error(comment, ex);
      }
      throw new DriverException(comment);
    }
  }
}
