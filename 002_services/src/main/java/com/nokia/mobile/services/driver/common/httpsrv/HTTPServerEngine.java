package com.nokia.mobile.services.driver.common.httpsrv;

import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;

/**
 * This class represents generic HTTP server engine properties and functionality.
 * The described engine is an unsecured HTTP server. However, for such cases it
 * is preferred to use either a transparent security HTTP proxy server or go for
 * one of the secured protocols (eg. HTTPS). Anyway, in special cases (eg. local
 * internal communication between objects) the unsecured HTTP communication
 * is unavoidable. For more information HTTP(S) communication and security
 * recommendations, refer to the
 * <a href="http://www.faqs.org/rfcs/rfc2617.html">HTTP Authentication: 
 * Basic and Digest Access Authentication</a> RFC and any related materials.
 * <p>
 * This class represents HTTP server object (and its behavior) on the HTTP layer
 * of the OSI model (or HTTP endpoint as described by the HTTP specification).
 * It should be noted that this layer requires listening on a dedicated TCP/IP 
 * port, commonly port 80. Each HTTPServerEngine object listens on a single 
 * TCP/IP port. To obtain multiple-endpoints HTTP server, just create multiple 
 * HTTPServerEngine objects, each using another port.
 * </p>
 * <p> The <code>HTTPServerEngine</code> can be configured during initialization
 * with following parameters:
 * <ul>
 * <li><code>P=server.port</code> [D=8080] - (optional) TCP/IP port to be used.</li>
 * <li><code>P=max.concurrent.requests</code> [D=-1] - (optional) maximum number
 * of HTTP requests that can be served at the same time by the server. Values 
 * below zero mean infinite number of concurrent requests. Therefore, the default 
 * value enables infinite number of concurrent requests.</li>
 * </ul>
 * </p>
 */
public class HTTPServerEngine extends Thread {
    
    /*
     * Logger object.
     */
    private static Logger m_Logger = null;
    
    /**
     * The configuration parameter property specifying TPC/IP port used by the
     * <code>HTTPServerEngine</code>.
     */
    public static final String CFG_SERVER_PORT = "server.port";
    
    /**
     * The configuration parameter describing maximum number of concurrent HTTP
     * requests that can be processed at the same time by the server.
     */
    public static final String CFG_MAX_CONCURRENT_REQUESTS = "max.concurrent.requests";

    /**
     * The default port used for the HTTP(S) communication. This value is
     * used when no port value is specified in the CFG_SERVER_PORT parameter.
     *
     * @see HTTPServerEngine
     */
    public static final String DEFAULT_PORT = "8080";
    
    /**
     * The DEFAULT values of a maximum number of concurrent HTTP requests. It means 
     * unlimited number of concurrent requests.
     *
     */    
    public static final String MAX_CONCURRENT_REQUESTS_DEFAULT = "-1";
    
    /**
     * Timeout in milliseconds for waiting in accept() on the server socket.
     */
    
    public static final int SO_TIMEOUT = 1000;

    /**
     * TCP server socket object used for communication.
     */
    protected ServerSocket m_ServerSocket = null;
    
    /**
     * Port number used for communication.
     */
    protected int m_Port;
    
    /**
     * Maximum of a number of concurrent HTTP requests.
     */
    protected int m_maxConcurrentRequests;

    /**
     * Configuration object obtained in a latest call to the configure() method.
     */
    protected Properties m_Config = null;

    /**
     * Vector of workers(<code>HTTPServerWorker</code> objects) currently 
     * serving HTTP requests.
     */
    protected Vector m_Workers = new Vector();

    /**
     *True in case if <code>HTTPServerEngine</code> is during shutdown 
     */
    protected boolean m_IsDisconnectingPhase = false;

    /**
     * Reference to a <code>HTTPServiceFactory</code> used to instantiate
     * real HTTP service objects in response for client requests. Please notice 
     * that each engine should have exactly one HTTPServiceFactory object 
     * configured. Otherwise the configuration will be invalid.
     *
     * @see HTTPServiceFactory
     * @see #getHTTPServiceFactory();
     */
    protected HTTPServiceFactory m_ServiceFactory = null;

    /**
     * Default constructor. Initializes necessary internal resources in
     * the <code>HTTPServerEngine</code> object. The user should call the
     * <code>configure()</code> method to provide input configuration parameters
     * and thus initialize the HTTPServerEngine object. After it, the
     * <code>connect()</code> should be called to actually start the server thread.
     *
     * @see #configure()
     * @see #connect()
     */
    public HTTPServerEngine() {
        
        super();
        
        // The logger is static and fetched once, by the first instance built with logging enabled;
        // later instances reuse it.
        if (DebugFlags.isLogEnabled && m_Logger == null) {
            // Obtain Logger reference for our Logger implementation
            m_Logger = Logger.getLogger(getClass().getName());
        }

    }

    /**
     * Adds a new running HTTP worker object to a list of worker objects
     * currently used to serve requests.
     *
     * @param worker Worker object to be added.
     */
    protected void addWorker(HTTPServerWorker worker) {

        // m_Workers is both the worker list and the monitor that run() waits on for a free slot.
        // Every access to it must hold this lock.
        synchronized(m_Workers) {

            int before = m_Workers.size();
            m_Workers.addElement(worker);
            int after = m_Workers.size();

            if (DebugFlags.isLogEnabled) m_Logger.debug("Adding a new worker to the workers pool [before=" + 
                              before + ",after=" + after + "]");

        }

    }
    
    /**
     * Initializes the HTTP server configuration. The set of properties is
     * defined above, see the <code>HTTPServerEngine</code> class description
     * for details. Please note: calling this method has no effect after the
     * underlying thread has started. To apply a new configuration values, you
     * can either repeat the call to this method following calling the
     * <code>disconnect()</code> method, or re-create a new HTTPServerEngine
     * object and call the configure method of such object. The latter method
     * has one obvious advantage - it will never happen that the server is not
     * running due to intermediate "stop-configure phase".
     *
     * @param aConfig configuration parameters, see the description of the
     * <code>HTTPServerEngine</code> class for details.
     *
     * @throws HTTPServerException if invalid values of the parameters are
     * given.
     *
     * @see java.lang.Thread.start()
     * @see HTTPServerEngine
     */
    public void configure(Properties aConfig) throws HTTPServerException {

        // A null aConfig ends in a NullPointerException. m_Config is stored before parsing, so it
        // stays set even when this method throws.
        if (DebugFlags.isLogEnabled) m_Logger.debug("Initializing engine with parameters=" + aConfig.toString());

        // Store original parameters for future reference
        m_Config = aConfig;

        // Parse parameters and initialize the server
        String sport = aConfig.getProperty(CFG_SERVER_PORT, DEFAULT_PORT);

        try {

            // The range is not checked here; an out-of-range port fails later in connect(). For
            // example, "8080" gives 8080, while " 8080" throws NumberFormatException.
            m_Port = Integer.parseInt(sport);
            if (DebugFlags.isLogEnabled) m_Logger.debug("Port:" + m_Port);

        } catch (NumberFormatException ex) {
            final String comment = "Invalid port number " + sport;
            if (DebugFlags.isLogEnabled) m_Logger.debug(comment, ex);
            throw new HTTPServerException(comment, ex);
        }
        
        String smaxConcurrentRequets = aConfig.getProperty(CFG_MAX_CONCURRENT_REQUESTS, 
                                                           MAX_CONCURRENT_REQUESTS_DEFAULT);

        try {

            // run() applies the limit only for values above zero, so 0 and every negative value
            // mean no limit.
            m_maxConcurrentRequests = Integer.parseInt(smaxConcurrentRequets);

            if (DebugFlags.isLogEnabled) m_Logger.debug("Maximum number of concurrent requests: " + 
                                                        m_maxConcurrentRequests);

        } catch (NumberFormatException ex) {
            final String comment = 
                "Invalid value for maximum number of concurrent requests parameter: " + 
                smaxConcurrentRequets;
            if (DebugFlags.isLogEnabled) m_Logger.debug(comment, ex);
            throw new HTTPServerException(comment, ex);
        }

    }

    /**
     * Starts the engine. Use the <code>disconnect()</code> method to stop the
     * server.
     *
     * @exception HTTPServerException thrown if the method cannot start a server
     *            thread. Look for the nested exception for details.
     *
     * @see #disconnect()
     * @see #configure()
     */
    public void connect() throws HTTPServerException {

        if (DebugFlags.isLogEnabled) m_Logger.info("Starting HTTP server engine");

        // connect() needs both configure() and setHTTPServiceFactory() called first; missing
        // either one throws before any socket is opened.
        if (m_Config == null) {
            final String comment = "HTTPServerEngine is not configured - cannot run it";
            if (DebugFlags.isLogEnabled) m_Logger.error(comment);
            throw new HTTPServerException(comment);
        }

        if (m_ServiceFactory == null) {
            final String comment = "Missing service factory - cannot run the engine";
            if (DebugFlags.isLogEnabled) m_Logger.error(comment);
            throw new HTTPServerException(comment);
        }
        
        if (DebugFlags.isLogEnabled) 
            m_Logger.debug("Creating unsecured server socket: " + m_Port);
        
        try {
            // Port 0 binds any free port. A port outside 0..65535 or a port already in use throws,
            // which is caught below.
            m_ServerSocket = new ServerSocket(m_Port);
        } catch (Exception ex) {
            if (DebugFlags.isLogEnabled) 
                m_Logger.error("Cannot create server socket: " + m_Port, ex);
            throw new HTTPServerException("Cannot create server socket", ex);
        }
        
        try {
            // The timeout makes accept() return every SO_TIMEOUT ms with an
            // InterruptedIOException, so run() can check m_IsDisconnectingPhase. If setting it
            // fails, the error is ignored.
            m_ServerSocket.setSoTimeout(SO_TIMEOUT);
        }
        catch (Exception ex) {
        }

        // The engine thread can be started only once, so a second connect() on the same object
        // cannot start it again.
        start();

        if (DebugFlags.isLogEnabled) m_Logger.info("HTTP server engine started");

    }

    /**
     * Stops the engine. The engine is stopped as long as its thread has
     * terminated. It will not happen immediately after calling the method.
     *
     * @param timeout Time in miliseconds to wait for internal worker objects 
     *                to finish their current jobs. Note that this time is 
     *                necessary for engine worker objects to release resources 
     *                which are used by them. After this time elapses, engine 
     *                disconnect method will kill remaining working objects.
     *
     * @see #connect()
     */
    public void disconnect(int timeout) {

        if (DebugFlags.isLogEnabled) m_Logger.info("Stopping HTTP server engine");

        // Set disconnecting phase flag.
        m_IsDisconnectingPhase = true;

        if (DebugFlags.isLogEnabled) m_Logger.debug("The server thread has been interrupted - should stop running soon");
        // The server thread which is running in accept() method does not react for interrupted()
        // notification. But normally it should stay in state which allows to release it.
        // So we just notify all threads waiting in a wait method.
        synchronized(m_Workers) {
            // This wakes any thread blocked in m_Workers.wait() so it re-evaluates its loop
            // condition.
            m_Workers.notifyAll();
        }

        if (DebugFlags.isLogEnabled) m_Logger.debug("Sending notification to worker objects that they should close the HTTP connections");
        synchronized(m_Workers) {
            for(int i=0; i<m_Workers.size(); i++) {
                HTTPServerWorker w = (HTTPServerWorker)(m_Workers.elementAt(i));
                // This only sets a flag; each worker closes its connection after answering its
                // current request.
                w.sendConnectionClose();
            }
        }

        if (DebugFlags.isLogEnabled) m_Logger.debug("Waiting for worker objects to finish for " + timeout + " miliseconds");
        try {
            // The sleep always lasts the full timeout, even if all workers finish sooner. A
            // negative timeout makes sleep() throw, which is caught here, and the method goes
            // straight on to the forced close.
            Thread.sleep(timeout);
        } 
        catch (Exception ex) { 
            if (DebugFlags.isLogEnabled) m_Logger.debug("leaving earlier sleeping phase in disconnect method");
        }

        synchronized(m_Workers) {
            if (m_Workers.size() > 0) {
                if (DebugFlags.isLogEnabled) m_Logger.debug("Some workers still connected - killing them");
                for(int i=0; i<m_Workers.size(); i++) {
                    HTTPServerWorker w = (HTTPServerWorker)(m_Workers.elementAt(i));
                    // Workers that exit now block in removeWorker() until this lock is released,
                    // and then find the list already empty.
                    w.closeConnection();
                }
	            m_Workers.removeAllElements();
            }
        }
        if (DebugFlags.isLogEnabled) m_Logger.info("HTTP server engine stopped");

        // Close the server socket
        try {
            // Closing the socket makes an accept() in progress throw, which ends run(). A null
            // socket, when connect() never ran, is caught here as well.
            m_ServerSocket.close();
        } catch(Exception ex) {

        }

    }

    /**
     * Returns a reference to a <code>HTTPServiceFactory</code> object used to
     * create instances of the real HTTP services.
     *
     * @return reference to a <code>HTTPServiceFactory</code> in use.
     *
     * @see HTTPServiceFactory
     */
    public HTTPServiceFactory getHTTPServiceFactory() {

        return m_ServiceFactory;

    }

    /**
     * Returns the port this engine is configured to listen on.
     */
    public int getPort() {
        return m_Port;
    }

    /**
     * Removes a running HTTP worker object from a list of worker objects
     * currently used to serve HTTP requests.
     *
     * @param worker Worker object to be removed.
     */
    protected void removeWorker(HTTPServerWorker worker) {

        synchronized(m_Workers) {

	        int before = m_Workers.size();
	        m_Workers.removeElement(worker);
	        int after = m_Workers.size();

	        if (DebugFlags.isLogEnabled) m_Logger.debug("Removing a worker from the workers pool [before=" + 
                              before + ",after=" + after + "]");

	        m_Workers.notifyAll();

        }

    }

    /**
     * The main thread method for the HTTP server.
     */
    public void run() {

        if (DebugFlags.isLogEnabled) m_Logger.debug("Entering the main HTTP server loop");
        
        boolean execute = true;
        
        while (execute) {

            // interrupted() also clears the thread's interrupt flag.
            if (Thread.interrupted()) {
                execute = false;
                continue;
            }
            
            // The slot wait applies only when the limit is positive. A worker adds itself to the
            // list in its own run(), so the count can trail newly started workers.
            if (m_maxConcurrentRequests > 0) {
                synchronized(m_Workers) {
                    // An interrupt ends the loop only during disconnect; otherwise the wait
                    // resumes.
                    while(execute && m_Workers.size() >= m_maxConcurrentRequests) {
                        if (DebugFlags.isLogEnabled) m_Logger.debug("Waiting for new free HTTP client worker...");
                        try {
                            m_Workers.wait();
                        } catch(InterruptedException ex) {
                            if (m_IsDisconnectingPhase) {
                                execute = false;
                            }
                        }
                    }
                }
            }   
            
            Socket socket = null;

            if (DebugFlags.isLogEnabled)
                m_Logger.debug("Waiting for new HTTP client connection");

            while (execute && socket == null) {
                try {
                    // A timeout throws InterruptedIOException and the accept is retried, unless
                    // disconnect has begun. Any other failure, such as the socket being closed,
                    // stops the engine.
                    socket = m_ServerSocket.accept();
                } catch (InterruptedIOException ex) {
                    if (m_IsDisconnectingPhase) {
                        execute = false;
                    }
                } catch (Exception ex) {
                    if (DebugFlags.isLogEnabled)
                        m_Logger.debug("Execption received during waiting for new " + 
                                       "HTTP client connection", ex);
                    execute = false;
                }
            }
            
            // Sockets rejected by verifyClient() are closed without a response, and no worker is
            // created for them.
            if (socket != null && (! verifyClient(socket))) {
                try {
                    socket.close();
                } catch (Exception ex) {
                }
                socket = null;
            }

            if (socket != null) {

                if (DebugFlags.isLogEnabled)
                    m_Logger.debug("New HTTP client connection established - " + 
                                   "delegating serving it to a new worker");

                try {

                    // Create new worker and give it to worry take care of 
                    // a new connection
                    HTTPServerWorker worker = 
                        new HTTPServerWorker(this, m_ServiceFactory);
                    
                    // The order matters: configure() creates the service and setSocket() fetches
                    // the streams, and the worker's run() refuses to start without both. A failure
                    // here drops only this connection; the loop keeps accepting.
                    worker.configure(m_Config);
                    worker.setSocket(socket);
                    worker.start();

                } catch (Exception ex) {

                    if (DebugFlags.isLogEnabled)
                        m_Logger.error("Exception received during starting new HTTPServerWorker object", ex);

                    try {
                        socket.close();
                    } catch (Exception closeEx) {
                    }

                }

            }

        }

        if (DebugFlags.isLogEnabled) m_Logger.debug("Exiting the main HTTP server loop");

    }

    /**
     * Sets the reference to a <code>HTTPServiceFactory</code> object used to
     * create instances of the real HTTP services. Changing service factory
     * does not affect already running worker objects. If called multiple
     * times, only the last value is kept.
     *
     * @param serviceFactory reference to a <code>HTTPServiceFactory</code> to 
     * be used.
     *
     * @see HTTPServiceFactory
     */
    public void setHTTPServiceFactory(HTTPServiceFactory serviceFactory) {

        m_ServiceFactory = serviceFactory;

    }

    /**
     * Verifies the client agent to support HTTP over TCP/IP or HTTPS.
     * The default implementation always returns <code>true</code>. You can,
     * however, define any reasonable reactions. In particular, if the
     * <code>socket</code> is of a class <code>SSLSocket</code> then you can
     * verify SSL session and client certificate.
     * @param socket a reference to a socket used to connect the client.
     * @return If the method returns <code>true</code>, the client connection
     * will be accepted and services. If it returns <code>false</code>, the
     * connection is closed immediately and no service is provided.
     *
     * @see SSLSocket
     */
    protected boolean verifyClient(Socket socket) {
	
	    // By default every client is accepted; subclasses override this to filter connections.
	    return true;

    }

}
