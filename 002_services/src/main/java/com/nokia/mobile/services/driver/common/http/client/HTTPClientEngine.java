package com.nokia.mobile.services.driver.common.http.client;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/** The class provides encapsulated access to HTTP client.
 * HTTP client uses Apache HTTPClient 2.0 library.
 */
public class HTTPClientEngine
{
	/** Default HTTP client timeout 1 min in milliseconds */
	private static final int TIMEOUT_DEFAULT = 60 * 1000; 

	/** A supplementary class which adapts an SSL socket factory to the HTTP client secure protocol */
	public static class SecureProtocolSocketFactoryImpl implements SecureProtocolSocketFactory 
	{
		/** SSL socket factory */
		private SSLSocketFactory m_factory = null;

		/** Constructor from SSL socket factory object.
		 * @param factory - SSL socket factory object used 
		 */
		public SecureProtocolSocketFactoryImpl(SSLSocketFactory factory)
		{
			m_factory = factory; 
		}

		/** Creates SSL socket using the specified server host and SSL port number.
		 * @param host - server name 
		 * @param port SSL port number
		 * @return SSL socket
		 * @throws IOException I/O error
		 * @throws UnknownHostException invalid host name error
		 */
		public Socket createSocket(String host, int port) throws IOException, UnknownHostException
		{
			return m_factory.createSocket(host,port);
		}
		
		/** Creates SSL socket using the specified already connected socket,
		 * server host and SSL port number.
		 * @param socket server scoket
		 * @param host server host name
		 * @param port SSL port number
		 * @param autoClose flag indicates whether the server socket has to be closed
		 * @return SSL socket
		 * @throws IOException I/O error
		 * @throws UnknownHostException invalid host name error
		 * @see javax.net.ssl.SSLSocketFactory#createSocket(java.net.Socket,java.lang.String,int,boolean)
		 */
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
		{
			return m_factory.createSocket(socket, host, port, autoClose);
		}
		/** Creates SSL socket using the specified server host and SSL port number
		 * on the client's host address and port number.
		 * @param host server host name
		 * @param port SSL port number
		 * @param clientHost local client host address
		 * @param clientPort local client SSL port number
		 * @return SSL socket
		 * @throws IOException I/O error
		 * @throws UnknownHostException invalid host name error
		 * @see org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory#createSocket(java.lang.String,int,java.net.InetAddress,int)
		 */
		public Socket createSocket(String host, int port, 
				InetAddress clientHost, int clientPort) throws IOException, UnknownHostException 
				{
			return m_factory.createSocket (host, port, clientHost, clientPort);
				}
	}


	/** The logger object */
	private static Logger m_Logger = null;

	/** SSL socket factory object. Can be set explicitely */
	private SSLSocketFactory m_SSLSocketFactory = null;

	/** The HTTP client configuration */
	private Configuration m_Config = null;

	/** HTTP client engine */
	private HttpClient m_httpClient = null;

	/** HTTP client server URL */
	private URL m_serverURL = null;

	/** Constructs instance of thE HTTP client engine.
	 */
	public HTTPClientEngine()
	{
		if (DebugFlags.isLogEnabled && m_Logger == null)
			m_Logger = Logger.getLogger(getClass().getName());
	}

	/** Configures HTTP client using the specified global configuration object.
	 * @param aConfig global http client configuration. 
	 * @throws HTTPClientException configuration or nested http client problems
	 */
	public void configure(Configuration aConfig) throws HTTPClientException
	{
		if (DebugFlags.isLogEnabled)
			m_Logger.debug("Initializing engine with parameters=" + aConfig.toString());

		m_Config = aConfig;

		// extract various parameters
		String proxyHost = null;
		int proxyPort = 80;
		String proxyUserName = null;
		String proxyUserPassword = null;
		try
		{
			// get the client server URL
			m_serverURL = m_Config.getAsURL("client.serverURL", true);

			if ((proxyHost = m_Config.getProperty("proxy.host")) != null)
			{
				Integer intv = m_Config.getAsInteger("proxy.port");
				proxyPort = intv == null ? 80 : intv.intValue();
				if ((proxyUserName = m_Config.getProperty("proxy.userName")) != null)
				{
					proxyUserPassword = m_Config.getProperty("proxy.userPassword", true);
				}
			}
		}
		catch (DriverException ex)
		{
			throw new HTTPClientException("configuration error", ex);
		}

		String sval = m_Config.getProperty("ssl.enabled");
		boolean sslEnabled = "true".equalsIgnoreCase(sval);

		// for the thread-safe, we use the MultiThreadedHttpConnectionManager
		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();

		// create and initialize new instance of HTTP client
		m_httpClient = new HttpClient(connectionManager);

		// set server parameters for HTTP client.
		if (sslEnabled)
		{
			// in case we have no specified SSL socket factory object we
			// will use default SSL socket factory class (which is configured outside
			// the scope of driver)
			if ( m_SSLSocketFactory == null )
				m_SSLSocketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();

			// create and initialilze secure protocol
			Protocol httpsProtocol = new Protocol("https",new SecureProtocolSocketFactoryImpl(m_SSLSocketFactory),443);
			m_httpClient.getHostConfiguration().setHost(
					m_serverURL.getHost(),
					m_serverURL.getPort() == -1 ? 443 : m_serverURL.getPort(),
							httpsProtocol);
		}
		else
		{
			m_httpClient.getHostConfiguration().setHost(
					m_serverURL.getHost(),
					m_serverURL.getPort() == -1 ? 80 : m_serverURL.getPort());
		}

		String uinfo = m_serverURL.getUserInfo();
		if (uinfo != null)
		{
			// in case we have specified authentication credentials
			// we setup HTTP client credentials
			int uiposcolon = uinfo.indexOf(':');
			m_httpClient.getState().setCredentials(
					null,
					m_serverURL.getHost(),
					new UsernamePasswordCredentials(uinfo));

			// setup preemptive authentication if it has been specified
			boolean preemptive = m_Config.getProperty("auth.preemptive", "false").equalsIgnoreCase("true");
			m_httpClient.getState().setAuthenticationPreemptive(preemptive);
		}

		if (proxyHost != null)
		{
			// if we specified proxy host we will use it within HTTP client
			// in this case we will setup proxy server host and port number
			m_httpClient.getHostConfiguration().setProxy(proxyHost, proxyPort);

			if (proxyUserName != null)
			{
				// in case we have to use authentication for the proxy server
				m_httpClient.getState().setProxyCredentials(
						null,
						proxyHost,
						new UsernamePasswordCredentials(proxyUserName, proxyUserPassword));
			}
		}
		int timeout = TIMEOUT_DEFAULT;
		try {
			timeout = Integer.parseInt(m_Config.getProperty("http.client.timeout", String.valueOf(TIMEOUT_DEFAULT)));
		}
		catch (Exception ex) {//use the default value
			if (DebugFlags.isLogEnabled) {
				m_Logger.error("An error happened while setting timeout value.\n" +
						ex.getMessage());
				m_Logger.info("The default value ("+ TIMEOUT_DEFAULT + ") is set for HTTP client.");
			}
			
		}
		finally {
			//set the timeout value
			m_httpClient.setTimeout(timeout);
		}
	}

    /*
     * Closes all pooled connections and stops the pool's reference queue thread.
     */
    public void disconnect()
    {
        MultiThreadedHttpConnectionManager pool = (MultiThreadedHttpConnectionManager)m_httpClient.getHttpConnectionManager();
        pool.setMaxConnectionsPerHost(0);
        pool.setMaxTotalConnections(0);
        HostConfiguration hostcfg = m_httpClient.getHostConfiguration();

        try
        {
            while(true) {
                HttpConnection connection = pool.getConnection(hostcfg, 5);
                connection.close();
            }
        }
        catch (Exception ex)
        {
        	try{
                pool.shutdown();
            }catch(NoSuchMethodError nme)
            {
            	if (DebugFlags.isLogEnabled)
            		m_Logger.error("The error happened during releasing connection process.\n" +
				nme.getMessage());
            }
        }
    }

	/** Executes HTTP client request using the specified request message.
	 * @param req - HTTP request message object
	 * @return HTTP response object
	 * @throws HTTPClientException communication or nested http client errors
	 */
	public HTTPResponseMessage executeRequest(HTTPRequestMessage req) throws HTTPClientException
	{
		HttpMethod method = req.getHttpClientMethod();

		method.setPath(m_serverURL.getPath());
		method.setQueryString(m_serverURL.getQuery());

		int status = -1;
		try {
	       status = m_httpClient.executeMethod(method);
		}
		catch (Exception ex)
        {
			method.releaseConnection();
			String comment = "HTTP client request execution failed";
			if (DebugFlags.isLogEnabled) {
				m_Logger.error(comment,ex);
			}
			throw new HTTPClientException(comment, ex);
		}

		//get the HTTP response message.
		HTTPResponseMessage resp = new HTTPResponseMessage(status, method);

		return resp;
	}
	
	/**
	 * This method is used to set the message timeout for the HttpClient. 
	 * If the message is not collected from server, this client will get time out.
	 * It should be invoked earlier. Before the httpclient to execute the request. 
	 * @param timeout the timeout in milliseconds
	 */
	public void setClientTimeout(int timeout){
		m_httpClient.setTimeout(timeout);
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("HTTP client response timeout = "+String.valueOf(timeout));
		}
	}

	/** Sets SSL socket factory object which is explicitely provided by user.
	 * @param factory SSL socket factory object
	 */
	public void setSSLSocketFactory(SSLSocketFactory factory)
	{
		m_SSLSocketFactory = factory;
	}
}
