package com.nokia.mobile.services.driver.common.httpsrv;

import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Properties;

/**
 * This class is responsible for processing HTTP requests arriving via
 * established client connection. Every worker objects is started as new thread
 * and this is responsible for parsing request messages and generating
 * response messages and finally send it to requestor
 *
 */
public class HTTPServerWorker extends Thread {

    /*
     * Logger object.
     */
    private static Logger m_Logger = null;

    /**
     * The worker's state is running
     *
     */
    private static final int ST_RUNNING = 1;
    /**
     * The worker's state is not running
     *
     */
    private static final int ST_NOT_RUNNING = 2;

    /**
     * The worker's current state.
     *
     */
    private volatile int m_State = ST_NOT_RUNNING;

    /**
     * Parent engine object.
     */
    private HTTPServerEngine m_ParentEngine = null;

    /**
     * The service factory used to cnstruct (concrete) service objects.
     */
    private HTTPServiceFactory m_ServiceFactory = null;

    /**
     * Socket object supporting the communication with the client
     */
    private Socket m_Socket = null;

    /**
     * Input Stream for socket.
     */
    private InputStream m_InputStream = null;

    /**
     * Output Stream for socket.
     */
    private OutputStream m_OutputStream = null;

    /**
     * Indicator whether the connection should be closed after the current
     * request. To terminate properly. 
     */
    private volatile boolean m_IsSendClose = false;

    /**
     * Reference to a <code>HTTPService</code> object used
     * to get request URI specific response objects.
     */
    private HTTPService m_Service = null;

    /**
     * Default constructor. The worker object is not fully operational just
     * after the initialization. The configuration and the socket must be set.
     * Just after that, the worker can be started by calling its start() method.
     *
     * @param parentEngine Reference to a <code>HTTPServerEngine</code> object
     * which instantiated this <code>HTTPServerWorker</code>
     * @param serviceFactory Reference to a <code>HTTPServiceFactory</code> 
     * used to create instances of the real <code>HTTPService</code> objects 
     * which really serves requests.
     */
    protected HTTPServerWorker(HTTPServerEngine parentEngine, 
                                 HTTPServiceFactory serviceFactory) {

        // Store reference to parent engine and service factory
        m_ParentEngine = parentEngine;
        m_ServiceFactory = serviceFactory;

        // The logger is static and shared by all workers; only the first worker built with logging
        // enabled fetches it.
        if (DebugFlags.isLogEnabled && m_Logger == null) {
            // Obtain Logger reference for our Logger implementation
            m_Logger = Logger.getLogger(getClass().getName());
        }

    }

    /**
     * Forces connection to be closed.
     */
    public void closeConnection() {

        // This method is called from the engine thread during disconnect. It does nothing unless
        // run() has set the state to running.
        if (m_State != ST_RUNNING) {
            return;
        }
        // The interrupt stops the loop at its next check, and closing the socket unblocks a read
        // in progress in parseHeaders().
        interrupt();
        Socket socket = m_Socket;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) { }
	    if (DebugFlags.isLogEnabled) m_Logger.debug("Worker forced to stop - " + 
                                                   "should terminate soon");

    }

    /**
     * Method to set configuration of this worker.
     * @param aConfig <code>Properties</code> object describing
     * <code>HTTPServerWorker</code> properties.
     */
    protected void configure(Properties aConfig) throws HTTPServerException {

    	if (DebugFlags.isLogEnabled) m_Logger.debug("Initializing worker with parameters=" + 
                          aConfig.toString());

        // Set up the real HTTP service object which will be running
        // while serving the current requests
        m_Service = m_ServiceFactory.createHTTPService();

    }

    public void run() {

        // configure() and setSocket() must both succeed before start(); otherwise the worker exits
        // without ever registering with the engine.
        if (m_Service == null || m_Socket == null) {

    	    if (DebugFlags.isLogEnabled) m_Logger.error("HTTPServerWorker is not correctly initialised, and cannot " +
			      "start executing HTTP requests. The internal thread " +
			      "is terminated.");
	    
            return;

    	}

        // The state is set before registering, so closeConnection() takes effect on any worker
        // that is listed.
        m_State = ST_RUNNING;

        // Register with parent engine
        m_ParentEngine.addWorker(this);

        boolean execute = true;
        boolean closeSent = false;
        HTTPRequestMessage reqMsg = null;
        HTTPResponseMessage respMsg = null;

        while(execute) {

            // m_IsSendClose alone does not stop the loop. After disconnect sets it, one more
            // request is still served, and its response carries "Connection: close".
            if ((m_IsSendClose && closeSent) || Thread.interrupted()) {
            
	            /*
	             * Keep alive request was not accepted or server interrupted 
	             * processing.
	             */

                execute = false;
                continue;

    	    }

    	    /*
             * At this pointer we know that we should accept valid HTTP request
             */
            reqMsg = new HTTPRequestMessage(m_InputStream);
    	    
            try {

                // A header parse failure or exception closes the connection without sending any
                // response.
                if (! reqMsg.parseHeaders()) {
                    // If parsing of headers does not return successfully, 
                    // we should close connection up.
                    execute = false;
                    continue;
                }

            } catch (Exception ex) {
                execute = false;
                continue;
            }
    	    
    	    /*
             * Do we support persistent connections?
             */
            String httpVer = reqMsg.getHTTPVersion();
            boolean m_http10 = false;
            // HTTP/1.0 connections serve a single request, and no Connection header is added to
            // the response.
            if ("HTTP/1.0".equals(httpVer)) {
                // We don't support keep alive for HTTP/1.0. After processing
                // this current request close connection.
                if (DebugFlags.isLogEnabled) m_Logger.debug("Received HTTP/1.0 request, so close connection " +
                                  "after sending response");
                m_http10 = true;
                execute = false;
            }

    	    String connectionClose = reqMsg.getHeader("Connection");
    	    // The header is a comma-separated token list, matched case-insensitively.
    	    boolean hasCloseToken = false;
    	    if (connectionClose != null) {
    	        String[] tokens = connectionClose.split(",");
    	        for (int i = 0; i < tokens.length; i++) {
    	            if (tokens[i].trim().equalsIgnoreCase("close")) {
    	                hasCloseToken = true;
    	            }
    	        }
    	    }
    	    if (hasCloseToken) {
                // We should disconnect the connection as long as the
                // current request will be served
                if (DebugFlags.isLogEnabled) m_Logger.debug("Received 'Connection: close' in request - the " +
                                  "connection will be closed after sending response");
                m_IsSendClose = true;
                execute = false;
            }
            
            /*
    	     * We should create an HTTPResponseMessage and fill it with all 
    	     * necessary headers. 
    	     * 
             */
            try {

                // The defaults are an empty body and status 500, so a service that throws or sets
                // no status yields a 500 response.
                respMsg = new HTTPResponseMessage(httpVer, m_OutputStream);
                // Empty body by default
                respMsg.setContentLength(0);
                // The following status code is default - until it is 
                // not changed by the service.
                respMsg.setStatusCode(500);
                
                // The close header is chosen here; closeSent is what later lets the loop exit.
                if (!m_http10) {
                    if (m_IsSendClose) {
                        respMsg.addHeader("Connection", "close");
                        closeSent = true;
                    } else {
                        respMsg.addHeader("Connection", "keep-alive");
                    }
                }
    	    
            } catch (HTTPServerException ex) {
    		    if (DebugFlags.isLogEnabled) m_Logger.error("Panic error trying to set default response parameters. ", ex);
                execute = false;
                continue;
            }
            
            /*
             * All right. At this point we will forward the appropriate 
             * request object to the service and it will try to
             * prepare a response data for us.
             */

            try {

                // A service exception still lets the default response be sent below; the loop then
                // ends.
                m_Service.service(reqMsg, respMsg);

            } catch (Exception ex) {

                if (DebugFlags.isLogEnabled) m_Logger.error("Exception received from service object", ex);
                // Exception thrown from the service. 
                execute = false;

            }

            // The request is finished before the response is sent; a failure in either leaves the
            // stream state unknown, so the connection ends.
            try {

                // This call prepares reading new request. 
                reqMsg.finishCall();
                // This call sends full response to client.
                respMsg.finishCall();

            } catch (Exception ex) {

                if (DebugFlags.isLogEnabled) m_Logger.error("Cannot finalize the last request - connection " + 
                                  "may be in an inconsistent state", ex);
                execute = false;

            }

    	}

        // Unregister with the parent engine
        m_ParentEngine.removeWorker(this);

        // Removal from the engine happens first, and removeWorker() notifies the engine so it can
        // accept another connection when a limit is set.
        m_State = ST_NOT_RUNNING;

    	try {
    	    m_Socket.close();
    	} catch (Exception ex) { }

    	m_Socket = null;
        m_InputStream = null;
        m_OutputStream = null;
    	
        if (DebugFlags.isLogEnabled) m_Logger.debug("Serwer worker finished job.");

    }

    /**
     * Notifies the worker that it should close the HTTP connection after
     * processing the current request. The effect of a call to this method
     * is irreversible.
     */
    public void sendConnectionClose() {

        // The flag is read by the worker thread at the top of its next loop pass; it is never
        // reset.
        m_IsSendClose = true;

    }

    /**
     * Sets a socket which is used by the <code>HTTPServerWorker</code> for
     * communication purpose.
     *
     * @param aSocket <code>Socket</code> to be used.
     */
    public void setSocket(Socket aSocket) throws HTTPServerException {

        // First, get reference to input and output streams
        try {
            // Both streams are fetched before the socket is stored, so on failure m_Socket stays
            // unset and run() refuses to start.
            m_InputStream = aSocket.getInputStream();
            m_OutputStream = aSocket.getOutputStream();
        } catch (Exception ex) {
            m_InputStream = null;
            if (DebugFlags.isLogEnabled) m_Logger.error("Cannot get input/output stream for a socket stream", ex);
            throw new HTTPServerException("Cannot get input/output " + 
                                          "stream for a socket stream", ex);
        }

        // Set socket reference
        m_Socket = aSocket;

    }

}
