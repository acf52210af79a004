package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.api.DriverException;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Supplies SSL client and server socket factories plus client-side and server-side host name
 * verifier factories, all prepared from the Configuration passed to init, with failures reported
 * as DriverException.
 */
public interface SSLConfiguration {

  void init(Configuration configs) throws DriverException;

  public SSLSocketFactory getSSLSocketFactory() throws DriverException;

  public SSLServerSocketFactory getSSLServerSocketFactory() throws DriverException;

  public HostNameVerifierFactory getClientHostNameVerifierFactory() throws DriverException;

  public HostNameVerifierFactory getServerHostNameVerifierFactory() throws DriverException;

}
