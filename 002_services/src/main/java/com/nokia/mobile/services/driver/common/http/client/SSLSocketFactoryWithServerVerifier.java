/*
 * An SSLSocketFactory that delegates every socket creation to the factory taken from the SSL
 * configuration, then checks the server certificate before handing the socket back. The verify
 * method reads the CN from the first peer certificate's subject and passes it to the host-name
 * verifier built in the constructor. Any failure comes out as an IOException from createSocket.
 * Cipher suite queries go straight to the delegate factory.
 */
package com.nokia.mobile.services.driver.common.http.client;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.HostNameVerifier;
import com.nokia.mobile.services.driver.common.SSLConfiguration;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLSocketFactoryWithServerVerifier extends SSLSocketFactory
{
	/** Trace logger  */
    private static Logger m_Logger = null;

    /** SSL configuration object */
    private SSLConfiguration m_sslConfiguration = null;

    /** The SSL socket factory */
    private SSLSocketFactory m_sslSocketFactory = null;

    /** The server host name verified */
    private HostNameVerifier m_HostNameVerifier = null;

    /**
     * @param sslConfiguration SSL configuration object
     */
    public SSLSocketFactoryWithServerVerifier(SSLConfiguration sslConfiguration) throws DriverException
    {
        // The logger is static and is created by the first instance built while logging is
        // enabled. With logging off it stays null, and every use below is guarded by the same
        // flag.
        if (DebugFlags.isLogEnabled && m_Logger == null)
            m_Logger = Logger.getLogger(this.getClass().getName());

        m_sslConfiguration = sslConfiguration;
        m_sslSocketFactory = m_sslConfiguration.getSSLSocketFactory();
    	// The verifier is created once per factory and reused for every socket this factory
    	// checks.
    	m_HostNameVerifier = sslConfiguration.getClientHostNameVerifierFactory().createHostNameVerifier();
    }

    public Socket createSocket(InetAddress inetAddress, int port) throws IOException
    {
        Socket socket = m_sslSocketFactory.createSocket( inetAddress, port );
        verify( socket );
        return socket;
    }

    public Socket createSocket( String host, int port ) throws IOException, UnknownHostException
    {
        Socket socket = m_sslSocketFactory.createSocket( host, port );
        // On a verification failure the new socket is closed before the IOException is rethrown,
        // so the caller never gets it back.
        try
        {
            verify( socket );
        }
        catch (IOException ex)
        {
            socket.close();
            throw ex;
        }
        return socket;
    }

    public Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException
    {
        // Layers SSL over an already connected socket, and autoClose is passed to the delegate
        // unchanged.
        Socket sslSocket = m_sslSocketFactory.createSocket(socket, host, port, autoClose);
        verify( sslSocket );
        return sslSocket;
    }

    public Socket createSocket( InetAddress inetAddress, int port, InetAddress localAddress, int localPort ) throws IOException
    {
        Socket socket = m_sslSocketFactory.createSocket( inetAddress, port, localAddress, localPort );
        verify( socket );
        return socket;
    }

    public Socket createSocket( String host, int port, InetAddress localAddress, int localPort ) throws IOException, UnknownHostException
    {
        Socket socket = m_sslSocketFactory.createSocket( host, port, localAddress, localPort );
        verify( socket );
        return socket;
    }

    public String[] getDefaultCipherSuites()
    {
        return m_sslSocketFactory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites()
    {
        return m_sslSocketFactory.getSupportedCipherSuites();
    }

    /**
     * Verifies the server certificate CN with the host name verifier.
     * @param socket Socket
     * @throws IOException the verification failed
     */
    protected void verify(Socket socket) throws IOException
    {
        SSLSocket sslSocket = (SSLSocket)socket;
        // getSession starts the handshake if it has not run yet, so handshake problems can also
        // show up at this point.
        SSLSession session = sslSocket.getSession();
        Certificate[] certs = null;
        try
        {
            // Throws when the peer was not authenticated, and that or any other exception is
            // turned into an IOException naming the peer host.
            certs = session.getPeerCertificates();
        }
        catch (Exception ex)
        {
        	if (DebugFlags.isLogEnabled)
        		m_Logger.info("The server " + session.getPeerHost() + " unverified");
            throw new IOException("peer certificate chain unavailable (host=" + session.getPeerHost() + "): " + ex.getMessage());
        }
        if (certs == null || certs.length == 0)
            throw new IOException("peer certificate chain unavailable (host=" + session.getPeerHost() + ")");
        // Only the first certificate in the chain, the server's own, is examined, and it is cast
        // to X509Certificate.
        String dn = ((X509Certificate)certs[0]).getSubjectDN().getName();

        int bpos = dn.indexOf("CN=");
        if (bpos < 0)
            throw new IOException("peer certificate has no CN (host=" + session.getPeerHost() + ")");
        // Example: for the subject "CN=server.example, O=Org", "CN=" is found at 0 and bpos
        // becomes 3. The next comma is at 17, so cn is "server.example".
        bpos += 3;
        int epos = dn.indexOf(',', bpos);
        // CN may be the last component of the DN
        if (epos < 0)
            epos = dn.length();

        String cn = dn.substring(bpos, epos);

        // The host name is used only for the log line and the error message, because the verifier
        // below is given only the CN.
        String hostName = socket.getInetAddress().getHostName();
        
    	if (DebugFlags.isLogEnabled)
    		m_Logger.debug("verification of " + hostName + ", with " + cn);

        boolean verified = m_HostNameVerifier.verify(cn);

        if (DebugFlags.isLogEnabled)
    		m_Logger.debug("result of verificaton: " + verified);

        // A false result becomes an IOException, which each createSocket method passes on to its
        // caller.
        if (!verified)
            throw new IOException("peer name verification failed (host=" + hostName + ", CN=" + cn + ")");
    }
}
