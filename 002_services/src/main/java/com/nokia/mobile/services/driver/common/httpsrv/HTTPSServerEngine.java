package com.nokia.mobile.services.driver.common.httpsrv;

import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.HostNameVerifier;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Secure HTTPS server implementation. Subclass of the
 * <code>HTTPServerEngine</code> class, describing generic HTTP server engine
 * properties and behavior. <p> The <code>HTTPSServerEngine</code> can be
 * configured during initialization with following parameters:
 * <ul>
 * <li>SSL-specific parameters:
 * <ul>
 * <li><code>P=ssl.client.cert.needed</code> [D=false] - (optional) describing
 * whether <code>HTTPSServerEngine</code> should run in the SSL client
 * authentication mode.</li>
 * </ul>
 * </li>
 * </ul>
 * See the superclass documentation for other parameters.
 *
 */
public class HTTPSServerEngine extends HTTPServerEngine {
    
    /**
     * The configuration parameter property specifying whether SSL client
     * authentication should be performed for incoming HTTP requests.
     */
    public static final String CFG_SSL_CLIENT_CERT_NEEDED = "ssl.client.cert.needed";
    
    /*
     * Logger object.
     */
    private static Logger m_Logger = null;
    
    /**
     * Indicates whether the SSL client authentication must be performed for all
     * incoming HTTP requests. If set to <code>true</code>, the
     * <code>HTTPSServierEnginer</code> will require an X509Certificate
     * submitted by the client during the SSL handshaking phase. If set to
     * <code>false</code> (default), the client certificate verification is not
     * performed.
     */
    private boolean m_IsClientCertNeeded = false;
    
    /**
     * The <code>m_HostNameVerifier</code> is used during the SSL client
     * authentication phase to verify the common name within the
     * X509Certificate submitted by a client.
     */
    private HostNameVerifier m_HostNameVerifier = null;
    
    /**
     * The <code>m_SSLServerSocketFactory</code> is used for creating the
     * SSL server socket. If not set during initialization, a default
     * <code>SSLServerSocketFactory</code> is used.
     */
    private SSLServerSocketFactory m_SSLServerSocketFactory = null;
    
    /**
     * Default constructor. Initializes necessary internal resources in the
     * <code>HTTPSServerEngine</code> object. The user should call the
     * <code>configure()</code> method to provide input configuration
     * parameters and thus initialize the <code>HTTPSServerEngine</code>
     * object. After it, the <code>connect()</code> should be called to
     * actually start the server thread.
     *
     * @see #configure()
     * @see #connect()
     */
    public HTTPSServerEngine () {
        
        super();
        
        // The logger is static and shared by every instance, so only the first instance built with
        // logging enabled fetches it. It is named after that first instance's runtime class. This
        // field is separate from the superclass's private logger of the same name.
        if (DebugFlags.isLogEnabled && m_Logger == null) {
            // Obtain Logger reference for our Logger implementation
            m_Logger = Logger.getLogger(getClass().getName());
        }
        
        
    }
    
    /**
     * Overriden method, initializing the HTTPS server configuration. Besides
     * the superclass's HTTP related configuration parameters, it
     * interprets the <code>ssl.client.cert.needed</code> parameter which
     * configures SSL client authentication phase of the SSL session handshake.
     * Please note: calling this method has no effect after the underlying
     * thread has started. To apply a new configuration values, you can either
     * repeat the call to this method following calling the
     * <code>disconnect()</code> method, or re-create a new
     * <code>HTTPSServerEngine</code> object and call the configure method of
     * such object. The latter method has one obvious advantage - it will never
     * happen that the server is not running due to intermediate
     * "stop-configure phase".
     *
     * @param aConfig configuration parameters, see the description of the
     * <code>HTTPSServerEngine</code> class for details.
     *
     * @throws HTTPServerException if invalid values of the parameters are
     * given.
     *
     * @see java.lang.Thread.start()
     * @see HTTPServerEngine
     */
    public void configure(Properties aConfig) throws HTTPServerException {
        
        // Run default initialization in the superclass
        super.configure(aConfig);
        
        // Get HTTPS-specific configuration parameters
        String sbool = aConfig.getProperty(CFG_SSL_CLIENT_CERT_NEEDED, "false");
        // Only the exact lowercase string "true" turns client authentication on. "TRUE", "yes" or
        // " true" leave it off, as does a missing property.
        m_IsClientCertNeeded = sbool.equals("true");
        
    }
    
    /**
     * Starts the engine. Use the <code>disconnect()</code> method to stop the
     * server.
     *
     * @exception HTTPServerException thrown if the method cannot start a server
     * thread. Look for the nested exception for details.
     *
     * @see #disconnect()
     * @see #configure()
     */
    public void connect() throws HTTPServerException {
        
        if (DebugFlags.isLogEnabled) m_Logger.info("Starting HTTPS server engine");
        
        // These checks repeat the superclass ones because this method does not call
        // super.connect(), which would open a plain, non-SSL ServerSocket.
        if (m_Config == null) {
            final String comment = "HTTPSServerEngine is not configured - cannot run it";
            if (DebugFlags.isLogEnabled) m_Logger.error(comment);
            throw new HTTPServerException(comment);
        }
        
        if (m_ServiceFactory == null) {
            final String comment = "Missing service factory - cannot run the engine";
            if (DebugFlags.isLogEnabled) m_Logger.error(comment);
            throw new HTTPServerException(comment);
        }
        
        if (DebugFlags.isLogEnabled) m_Logger.debug("Creating SSL server socket");
        // A factory set through setSSLServerSocketFactory() is used only if it is set before
        // connect(); a later change does not affect an already open socket.
        ServerSocketFactory sfactory = (m_SSLServerSocketFactory == null) ? 
            SSLServerSocketFactory.getDefault() :
            m_SSLServerSocketFactory;
        
        try {
            m_ServerSocket = sfactory.createServerSocket(m_Port);
        } catch (Exception ex) {
            if (DebugFlags.isLogEnabled)
                m_Logger.error("Cannot create SSL server socket", ex);
            throw new HTTPServerException("Cannot create SSL server socket", ex);
        }
        
        // The cast holds because the socket always comes from an SSLServerSocketFactory. With
        // client authentication required, the handshake fails for a client that sends no
        // certificate.
        if (m_IsClientCertNeeded) {
            ((SSLServerSocket)m_ServerSocket).setNeedClientAuth(true);
        }
        
        try {
            // The timeout makes accept() return every SO_TIMEOUT ms so run() can see the
            // disconnect flag. If setting it fails, the error is ignored and accept() blocks
            // without a limit.
            m_ServerSocket.setSoTimeout(SO_TIMEOUT);
        }
        catch (Exception ex) {
        }
        
        // This runs the inherited HTTPServerEngine.run() loop, which calls verifyClient() below
        // for each accepted socket.
        start();
        
        if (DebugFlags.isLogEnabled) m_Logger.info("HTTPS server engine started");
        
    }
    
    /**
     * Returns a <code>HostNameVerifier</code> setup in this
     * <code>HTTPSServerEngine</code>.
     */
    public HostNameVerifier getHostNameVerifier() {
        return m_HostNameVerifier;
    }
    
    /**
     * Allows to set a <code>HostNameVerifier</code> object to be used. If the
     * engine is set to perform the client authentication (see
     * <code>CFG_SSL_CLIENT_CERT_NEEDED</code> constants), this hostname
     * verifier will be used for verification of client credentials.
     *
     * @param hv the HostNameVerifier object to be used.
     */
    public void setHostNameVerifier(HostNameVerifier hv) {
        
        m_HostNameVerifier = hv;
        
    }
    
    /**
     * Allows to set an SSLServerSocketFactory to be used during engine
     * initialization. This method is optional.
     *
     * @param factory a SSLServerSocketFactory implementation.
     */
    public void setSSLServerSocketFactory(SSLServerSocketFactory factory) {
        
        m_SSLServerSocketFactory = factory;
        
    }
    
    /**
     * Returning false makes the caller close the socket before any worker is created. With client
     * authentication off, every client is accepted.
     */
    protected boolean verifyClient(Socket socket) {
        
        if (! m_IsClientCertNeeded)
            return true;
        
        SSLSocket ssocket = (SSLSocket)socket;
        // Getting the session starts the handshake if it has not run yet; a failed handshake
        // leaves a session with no verified peer.
        SSLSession session = ssocket.getSession();
        Certificate[] certs;
        
        try {
            // This throws when the peer is unverified, and that client is then rejected.
            certs = session.getPeerCertificates();
        } catch (Exception ex) {
            if (DebugFlags.isLogEnabled)
                m_Logger.info("The client " + session.getPeerHost() + " unverified");
            return false;
        }
        
        /*
         * The subject's common name is used to verify the client.
         */
        String dn = ((X509Certificate)certs[0]).getSubjectDN().getName();
        // The +3 skips the "CN=" prefix. For example, "CN=alpha,O=beta" gives bpos 3 and epos 8,
        // so cn is "alpha".
        int bpos = dn.indexOf("CN=");
        if (bpos < 0)
            return false;
        bpos += 3;
        int epos = dn.indexOf(',', bpos);
        if (epos < 0) {
            // CN is the last component of the DN
            epos = dn.length();
        }
        String cn = dn.substring(bpos, epos);
        // The host name is only logged and plays no part in the decision; getHostName() may do a
        // reverse DNS lookup.
        String hostName = socket.getInetAddress().getHostName();
        
        if (DebugFlags.isLogEnabled)
            m_Logger.debug("verification of " + hostName + ", with " + cn);
        
        // The decision rests only on the common name, which is passed to the configured verifier;
        // with no verifier set, as on the client side, the name is not checked.
        boolean r = m_HostNameVerifier == null || m_HostNameVerifier.verify(cn);
        if (DebugFlags.isLogEnabled)
            m_Logger.debug("result of verificaton: " + r);
        
        return r;
        
    }
    
}
